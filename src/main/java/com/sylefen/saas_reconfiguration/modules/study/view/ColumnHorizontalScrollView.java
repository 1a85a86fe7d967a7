/*
 * Keeps two edge shades in step with the scroll position. setParam hands over the tab container
 * and the shades, and then every layout pass and scroll change works out their visibility again
 * from the same three numbers. Until setParam runs, content is null and that work is skipped, so
 * layouts before it do nothing to the shades.
 */
package com.sylefen.saas_reconfiguration.modules.study.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The strip of column or label tabs: it scrolls sideways, and the shade on each side shows while
 * tabs are hidden beyond that side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    /**
     * Null until setParam runs; updateShades takes it as the sign that the shades are set too.
     */
    private View content;
    private ImageView shadeLeft;
    private ImageView shadeRight;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The tabs' container and the two shades; the screen, its width and the strip's frame come along. */
    public void setParam(Activity activity, int screenWidth, View content, ImageView shadeLeft,
                         ImageView shadeRight, View container) {
        this.content = content;
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
        // Applied at once, so the shades are right even before the next layout or scroll.
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Widths are only known after layout, so the shades are checked again here.
        updateShades();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    private void updateShades() {
        if (content == null) {
            return;
        }
        // hidden is the furthest scrollX can reach. With content 900 px wide in a 600 px strip it
        // is 300: at scrollX 0 only the right shade shows, at 300 only the left, and in between
        // both show. If the content fits, hidden is 0 or less and the right shade stays gone.
        int hidden = content.getWidth() - getWidth();
        shadeLeft.setVisibility(getScrollX() > 0 ? VISIBLE : GONE);
        shadeRight.setVisibility(hidden > 0 && getScrollX() < hidden ? VISIBLE : GONE);
    }
}
