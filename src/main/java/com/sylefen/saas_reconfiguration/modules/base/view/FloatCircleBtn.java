/*
 * Built by getDefault, tuned with chained setMargin calls, then added by insert as a 56dp square
 * child of the window's content frame; the oval drawable fills that square, so the button looks
 * round. setMargin records both a margin and the side it implies, and insert turns these into
 * frame layout params. A tap does nothing until setPopupwindow has been given a popup.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ScreenUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;

/**
 * A round button in the theme colour floating over a screen's content, at the corner its margins
 * name (bottom right unless told otherwise); a tap shows its popup over the screen.
 */
public class FloatCircleBtn extends TextView implements View.OnClickListener {

    public enum DIRECTION {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final Activity mActivity;
    /**
     * Indexed by DIRECTION ordinal (left, top, right, bottom), the same order setMargins takes.
     */
    private final int[] mMargins = new int[4];
    /**
     * Gravity built up from the sides given; it stays 0 until setMargin is first called.
     */
    private int mGravity;
    private PopupWindow mPopupWindow;

    private FloatCircleBtn(Activity activity) {
        super(activity);
        mActivity = activity;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ThemeUtils.getThemeColor(activity));
        setBackgroundDrawable(circle);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setText(R.string.float_circle_btn_text);
        setOnClickListener(this);
    }

    /** A new button for the screen; insert() puts it there. */
    public static FloatCircleBtn getDefault(Activity activity) {
        return new FloatCircleBtn(activity);
    }

    /** The distance (px) from that side of the content; the button keeps to the sides given. */
    public FloatCircleBtn setMargin(DIRECTION direction, int px) {
        mMargins[direction.ordinal()] = px;
        // Each call keeps the other axis and replaces this one, so setMargin(RIGHT) followed by
        // setMargin(LEFT) leaves LEFT; the right margin stays stored but no longer pins the
        // button.
        switch (direction) {
            case LEFT:
                mGravity = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
                break;
            case RIGHT:
                mGravity = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
                break;
            case TOP:
                mGravity = (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
                break;
            default:
                mGravity = (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
                break;
        }
        return this;
    }

    /** Puts the button over the screen's content. */
    public FloatCircleBtn insert() {
        int size = ScreenUtils.dip2px(mActivity, 56);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        // With no setMargin call the gravity is 0, so the button goes to the bottom right; with
        // only a TOP margin there is no horizontal part, and the frame places the button at its
        // left.
        lp.gravity = mGravity == 0 ? Gravity.BOTTOM | Gravity.RIGHT : mGravity;
        lp.setMargins(mMargins[DIRECTION.LEFT.ordinal()], mMargins[DIRECTION.TOP.ordinal()],
                mMargins[DIRECTION.RIGHT.ordinal()], mMargins[DIRECTION.BOTTOM.ordinal()]);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(this, lp);
        return this;
    }

    public void setPopupwindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Does nothing without a popup or while the popup is already up, so repeated taps never
        // show it twice.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            // Anchored on the decor view with bottom gravity, so the popup sits along the bottom
            // of the whole window.
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
