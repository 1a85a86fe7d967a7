/*
 * Sizes an image view at a 16:9 ratio by overriding measurement only; everything else is the stock
 * ImageView.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The cover picture at the head of a course or data page: as wide as the page, its height 9/16
 * of its width unless the layout fixes one.
 */
public class SchoUserHeadImageView extends ImageView {

    public SchoUserHeadImageView(Context context) {
        super(context);
    }

    public SchoUserHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoUserHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only when the layout leaves the height open is it changed. The width from the normal
        // pass is kept and the height becomes 9/16 of it, capped by an AT_MOST limit. For example,
        // 1080 px wide gives 1080*9/16 = 607 px after integer division.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, View.resolveSize(width * 9 / 16, heightMeasureSpec));
        }
    }
}
