/*
 * Builds a modal prompt from one layout: the six-argument constructor fills the title, message and
 * button texts, shows or hides the cancel button and check box by type, and gives both buttons a
 * listener that only dismisses. The shorter constructors all chain into it and fill the gaps from
 * string resources. The setters then replace those default listeners, and isChecked reads the box
 * state. Both only make sense after construction, and the box only with TYPE_CHECK.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;

/**
 * 提示对话框: a title, a message and buttons. The type picks the buttons: TYPE_CONFIRM an ok and a
 * cancel button, TYPE_ALERT the ok button only, TYPE_CHECK ok and cancel under a check box. A
 * button without a listener just closes the dialog; a listener replaces that.
 */
public class SchoDialog extends Dialog {

    /**
     * Only TYPE_ALERT hides the cancel button and only TYPE_CHECK shows the check box, so any
     * other int behaves like TYPE_CONFIRM.
     */
    private static final int TYPE_CONFIRM = 0;
    private static final int TYPE_ALERT = 1;
    private static final int TYPE_CHECK = 2;

    private Button btn_ok;
    private Button btn_cancel;
    private CheckBox cb_check;

    public SchoDialog(Context context, int type, String title, String msg, String ok, String cancel) {
        super(context, R.style.SchoDialogStyle);
        setContentView(R.layout.view_scho_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(msg);
        btn_ok = (Button) findViewById(R.id.btn_dialog_ok);
        btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
        cb_check = (CheckBox) findViewById(R.id.cb_dialog_check);
        btn_ok.setText(ok);
        btn_cancel.setText(cancel);
        btn_cancel.setVisibility(type == TYPE_ALERT ? View.GONE : View.VISIBLE);
        cb_check.setVisibility(type == TYPE_CHECK ? View.VISIBLE : View.GONE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        btn_ok.setOnClickListener(close);
        btn_cancel.setOnClickListener(close);
    }

    /** A confirm dialog titled 提示 with 确定 and 取消. */
    public SchoDialog(Context context, String msg) {
        this(context, TYPE_CONFIRM, msg);
    }

    /** A dialog of the given type titled 提示 with 确定 and 取消. */
    public SchoDialog(Context context, int type, String msg) {
        this(context, type, context.getString(R.string.scho_dialog_title), msg,
                context.getString(R.string.scho_dialog_ok), context.getString(R.string.scho_dialog_cancel));
    }

    public SchoDialog(Context context, String title, String msg, String ok, String cancel) {
        this(context, TYPE_CONFIRM, title, msg, ok, cancel);
    }

    /** A dialog of the given type (TYPE_CHECK: a check box labelled checkText) with 确定 and 取消. */
    public SchoDialog(Context context, int type, String title, String msg, String checkText) {
        this(context, type, title, msg,
                context.getString(R.string.scho_dialog_ok), context.getString(R.string.scho_dialog_cancel));
        // The box text is set here, after the chained constructor, because cb_check is only looked
        // up inside it.
        cb_check.setText(checkText);
    }

    /**
     * Replaces the closing listener, so the given listener must call dismiss itself if the dialog
     * should close.
     */
    public void setOkListener(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        btn_cancel.setOnClickListener(listener);
    }

    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        cb_check.setOnCheckedChangeListener(listener);
    }

    /**
     * Reads the box even when it is hidden, so for types other than TYPE_CHECK it reflects a box
     * the user never saw.
     */
    public boolean isChecked() {
        return cb_check.isChecked();
    }
}
