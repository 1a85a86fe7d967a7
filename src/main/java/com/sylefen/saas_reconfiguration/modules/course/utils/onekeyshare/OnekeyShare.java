/*
 * Collects the share fields through setters; show then builds one ACTION_SEND intent and wraps it
 * in a chooser. Text and link are joined into the message body, and a readable local picture turns
 * the share into an image share. The setters may be called in any order, but only values set
 * before show are used.
 */
package com.sylefen.saas_reconfiguration.modules.course.utils.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;

import java.io.File;

/**
 * 一键分享: what is shared (title, text, picture, link) handed to Android's share chooser, so the
 * user picks the app to share it with.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String imagePath;
    private String url;

    /** The chooser signs in nowhere, so there is no single sign-on to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder body = new StringBuilder();
        // Text and url are joined by a line break only when both are present: text "Hi" with url
        // "u" gives Hi, a line break, then u, and url alone gives just u.
        if (text != null && text.length() > 0) {
            body.append(text);
        }
        if (url != null && url.length() > 0) {
            body.append(body.length() > 0 ? "\n" : "").append(url);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        // Only an existing regular file is attached; a missing path or a directory leaves a plain
        // text share.
        if (imagePath != null && new File(imagePath).isFile()) {
            try {
                // lent to the chosen app through the app's file provider
                Uri image = FileUtils.getContentUri(new File(imagePath));
                // The type changes only after the URI has been obtained, so a refused file keeps
                // text/plain.
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, image);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                // outside the shared folder: the text and link go alone
            }
        }
        Intent chooser = Intent.createChooser(send, title);
        // A context that is not an activity can only start the chooser in a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
