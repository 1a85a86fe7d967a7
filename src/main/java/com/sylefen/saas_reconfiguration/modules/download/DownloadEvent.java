/*
 * Message object without setters that carries how a download ended. tag matches
 * DownloadInfo.getTag, the course id, so receivers can tell which download finished.
 */
package com.sylefen.saas_reconfiguration.modules.download;

/**
 * Posted on EventBus when a download ends. type 0: done, 1: failed.
 */
public class DownloadEvent {

    private String msg;
    private int type;
    private String tag;

    public DownloadEvent(String msg, int type, String tag) {
        this.msg = msg;
        this.type = type;
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }
}
