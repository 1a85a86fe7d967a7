/*
 * Adds a resizable header and a tappable footer to a ListView and drives both from onTouchEvent.
 * Move events grow the header when the list is at the top, or count an upward pull in mFooterDelta
 * when it is at the end. The release then starts a refresh, snaps the header shut, or starts a
 * load-more. The refresh and load-more flags block new gestures until the screen calls stopRefresh
 * or stopLoadMore. Every event still goes on to ListView's own handling.
 */
package com.sylefen.saas_reconfiguration.modules.base.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;

/**
 * ListView with pull-down refresh and load-more. Pulling the top of the list down past the header
 * and letting go calls onRefresh; pulling the end of the list up, or tapping the footer, calls
 * onLoadMore. The screen ends each with stopRefresh / stopLoadMore. Refresh is on and load-more
 * off until the screen sets them.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Finger travel is damped by this factor. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Pull-up distance, in pixels, that arms load-more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListener;
    /**
     * Last raw y of the finger, or -1 between gestures so the next event starts a fresh reference.
     */
    private float mLastY = -1;

    private View mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private int mHeaderHeight;
    /** How much of the header shows now, in pixels. */
    private int mHeaderVisibleHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    /** How far the end of the list has been pulled up in this gesture. */
    private int mFooterDelta;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // The header starts collapsed, and its height changes only through setHeaderVisibleHeight.
        setHeaderVisibleHeight(0);
        // Added as a non-selectable header at position 0, so getFirstVisiblePosition() == 0 means
        // the top has been reached.
        addHeaderView(header, null, false);

        mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, after any footer the screen added.
        if (!mIsFooterReady) {
            // The flag keeps repeated setAdapter calls from adding the footer twice.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Turning load-more on also clears an unfinished load and resets the footer hint.
            mPullLoading = false;
            mFooterContent.setVisibility(VISIBLE);
            setFooterState(false);
        } else {
            mFooterContent.setVisibility(GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** Ends a refresh: the header closes. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    /** Ends a load-more: the footer shows its normal hint again. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down, negative when it moves up.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing
                        && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
                    // Finger travel is divided by 1.8, so a 90 px downward move grows the header
                    // by 50 px. setSelection(0) keeps the list pinned to the top while the header
                    // grows.
                    setHeaderVisibleHeight((int) (mHeaderVisibleHeight + deltaY / OFFSET_RADIO));
                    setHeaderHint(mHeaderVisibleHeight > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                } else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad && !mPullLoading
                        && (mFooterDelta > 0 || deltaY < 0)) {
                    // Pulling up makes deltaY negative, so the count grows: a 99 px upward move
                    // adds (int)(99 / 1.8) = 55, past 50, which shows the ready hint. Moving down
                    // shrinks the count, never below 0.
                    mFooterDelta = Math.max(0, mFooterDelta - (int) (deltaY / OFFSET_RADIO));
                    setFooterState(mFooterDelta > PULL_LOAD_MORE_DELTA);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && mHeaderVisibleHeight > 0 && !mPullRefreshing) {
                    // Released beyond the full header height, a refresh starts and the header
                    // stays at exactly that height. Released short of it, the header closes
                    // without any call.
                    if (mEnablePullRefresh && mHeaderVisibleHeight > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderVisibleHeight(mHeaderHeight);
                        mHeaderProgress.setVisibility(VISIBLE);
                        setHeaderHint(R.string.xlistview_header_hint_loading);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                // An upward pull past 50 px starts load-more on release, and the count is then
                // cleared for the next gesture.
                if (mFooterDelta > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                mFooterDelta = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Shared by the footer tap and the pull, so both are ignored while load-more is off or
        // already running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        // The footer shows the header's loading text while loading.
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setFooterState(boolean ready) {
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHint(int resId) {
        // The progress bar is hidden for any hint but loading; for the loading state the caller
        // shows it.
        if (resId != R.string.xlistview_header_hint_loading) {
            mHeaderProgress.setVisibility(GONE);
        }
        mHeaderHint.setText(resId);
    }

    private void setHeaderVisibleHeight(int height) {
        // The header content's parent must use LinearLayout params for this cast. Negative heights
        // are clamped to 0, so a fast upward pull just closes the header.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        mHeaderVisibleHeight = Math.max(0, height);
        lp.height = mHeaderVisibleHeight;
        mHeaderContent.setLayoutParams(lp);
    }
}
