/*
 * Works only when the window resizes for the keyboard: onSizeChanged compares each new height with
 * the old one. It calls the listener only when the inferred state flips, so repeated resizes in
 * one direction stay silent.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when the soft keyboard comes up or goes down: the window resizes it,
 * so a shrink by more than a quarter of its height is the keyboard showing, the growth back its
 * hiding.
 */
public class KeyboardListenLayout extends LinearLayout {

    /** Told when the keyboard shows or hides. */
    public interface OnKeyboardStateChangeListener {
        void onKeyboardStateChange(boolean isKeyboardShow);
    }

    private OnKeyboardStateChangeListener mListener;
    private boolean mKeyboardShowing;

    public KeyboardListenLayout(Context context) {
        super(context);
    }

    public KeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (old height 0) and any width change, such as a rotation, where a
        // change in height does not mean the keyboard.
        if (oldh == 0 || w != oldw) {
            return;
        }
        boolean showing = mKeyboardShowing;
        // For example, 1600 to 900 drops 700, which is over 400, so the keyboard counts as
        // showing; back to 1600 grows 700, over 1600 / 4 = 400, so hidden. Smaller changes keep
        // the state.
        if (oldh - h > oldh / 4) {
            showing = true;
        } else if (h - oldh > h / 4) {
            showing = false;
        }
        if (showing != mKeyboardShowing) {
            mKeyboardShowing = showing;
            if (mListener != null) {
                mListener.onKeyboardStateChange(showing);
            }
        }
    }
}
