/*
 * Inflates its layout with the dialog style in the constructor and keeps the message view, so
 * setMessage can be chained after createDialog and before show.
 */
package com.sylefen.saas_reconfiguration.modules.base.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;

/**
 * 加载中对话框: a spinning wheel above one line of text.
 */
public class SchoProgress extends Dialog {

    private TextView tv_message;

    public SchoProgress(Context context) {
        super(context, R.style.SchoProgressDialog);
        setContentView(R.layout.view_scho_progress);
        tv_message = (TextView) findViewById(R.id.tv_scho_progress_message);
    }

    public static SchoProgress createDialog(Context context) {
        return new SchoProgress(context);
    }

    /**
     * Returns this so calls chain, as in createDialog(context).setMessage(text).show().
     */
    public SchoProgress setMessage(String message) {
        tv_message.setText(message);
        return this;
    }
}
