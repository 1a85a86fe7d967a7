/*
 * The constructor inflates the header and adds it as child 0 at height 0, so the scrolling content
 * is child 1. onInterceptTouchEvent takes over a gesture only when the finger moves down, no
 * refresh is running and isContentAtTop holds. onTouchEvent then grows the header by the damped
 * travel; on release it either locks the header at full height and calls the listener, or
 * collapses it. mRefreshing blocks both pulling and a second refresh until onHeaderRefreshComplete
 * clears it.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;

/**
 * Vertical layout around one scrolling child (a ScrollView or a list) that adds pull-down refresh:
 * pulling down while the child is at its top opens a header, and letting go past the header's
 * height calls onHeaderRefresh. The screen closes the header with onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /** Finger travel is damped by this factor. */
    private static final float OFFSET_RADIO = 1.8f;

    private View mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    /**
     * Full header height from the dimen resource; pulling the header past it arms the refresh.
     */
    private int mHeaderHeight;
    /**
     * Current laid-out height of the header, never below 0.
     */
    private int mHeaderVisibleHeight;
    private boolean mRefreshing;
    /**
     * Raw screen Y of the last event, so each move adds only the distance since the one before.
     */
    private float mLastY;
    private OnHeaderRefreshListener mListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.view_pull_refresh_header, this, false);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_refresh_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.pull_refresh_header_hint);
        mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // The header is added during construction, before any children from XML, so index 0 keeps
        // it on top and the content at index 1.
        addView(mHeaderView, 0);
        setHeaderVisibleHeight(0);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mListener = listener;
    }

    /** Closes the header after a refresh. */
    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        setHeaderVisibleHeight(0);
    }

    /** This view has no footer of its own (nothing loads on a pull-up), so there is nothing to turn off. */
    public void setEnableFoot(boolean enable) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only remembers the press point; the down event itself is never taken, so taps
                // and the child's own scrolling still work.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Taken only for a downward move while the content is at its top; from then on the
                // moves arrive at onTouchEvent. While a refresh runs nothing is taken.
                return !mRefreshing && ev.getRawY() - mLastY > 0 && isContentAtTop();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing) {
                    // Damped travel: a 90 px finger move adds 90 / 1.8 = 50 px of header; moving
                    // up shrinks it, and setHeaderVisibleHeight clamps it at 0.
                    setHeaderVisibleHeight((int) (mHeaderVisibleHeight + (ev.getRawY() - mLastY) / OFFSET_RADIO));
                    mHeaderHint.setText(mHeaderVisibleHeight > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                }
                // Updated even while refreshing, so the next move counts from this point.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    // Must be strictly past the full height: with a 60 px header, 61 starts a
                    // refresh, while 60 snaps closed.
                    if (mHeaderVisibleHeight > mHeaderHeight) {
                        mRefreshing = true;
                        // Holds the header open at its full height while the listener works.
                        setHeaderVisibleHeight(mHeaderHeight);
                        mHeaderProgress.setVisibility(VISIBLE);
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        if (mListener != null) {
                            mListener.onHeaderRefresh(this);
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        // Claims every event it receives, so the rest of the gesture keeps coming here.
        return true;
    }

    /** Whether the scrolling child shows its first pixel. */
    private boolean isContentAtTop() {
        View content = getChildAt(1);
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            // An empty list counts as at the top; otherwise the first item must be showing and its
            // row not scrolled up under the top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // Any other child, such as a ScrollView, is at the top when it has no vertical scroll.
        return content.getScrollY() == 0;
    }

    private void setHeaderVisibleHeight(int height) {
        mHeaderVisibleHeight = Math.max(0, height);
        if (mHeaderVisibleHeight == 0) {
            // The spinner is meant only for a refresh, so a closed header hides it.
            mHeaderProgress.setVisibility(GONE);
        }
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        // Resizing through the layout params pushes the content down by the same amount.
        lp.height = mHeaderVisibleHeight;
        mHeaderView.setLayoutParams(lp);
    }
}
