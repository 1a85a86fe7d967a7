/*
 * The constructor inflates the bar into itself, finds its five child views and paints the theme
 * background image if there is one, or else the theme colour. Every initView form sets the title,
 * shows the chosen left and right widgets through showIcon and showText, hides the other widget on
 * each side, and then routes all four buttons to one HeaderListener through setListener. The
 * shorter forms delegate to the longer ones with the form_back arrow. setRight and
 * setRightButtonText change only the right side afterwards.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;

/**
 * 标题栏: a left button (back arrow or text), a centred title and a right button (icon or text) on
 * the theme background. The screen fills it with one of the initView forms; a button left without
 * an icon or text stays hidden.
 */
public class NormalHeader extends RelativeLayout {

    public interface HeaderListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    /**
     * Reachable from outside; setTitle is the way this class itself changes its text.
     */
    public TextView tv_title;
    private ImageView iv_left;
    private TextView tv_left;
    private ImageView iv_right;
    private TextView tv_right;

    public NormalHeader(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public NormalHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_normal_header, this, true);
        tv_title = (TextView) findViewById(R.id.tv_header_title);
        iv_left = (ImageView) findViewById(R.id.iv_header_left);
        tv_left = (TextView) findViewById(R.id.tv_header_left);
        iv_right = (ImageView) findViewById(R.id.iv_header_right);
        tv_right = (TextView) findViewById(R.id.tv_header_right);
        if (ThemeUtils.checkIsHaveThemeBackground(context)) {
            setBackgroundDrawable(ThemeUtils.getThemeBackground(context));
        } else {
            setBackgroundColor(ThemeUtils.getThemeColor(context));
        }
    }

    /** Back arrow, title, no right button. */
    public void initView(String title, HeaderListener listener) {
        // A right icon of 0 hides the right button; its listener is still set, but only on hidden
        // views.
        initView(R.drawable.form_back, title, 0, listener);
    }

    /** Back arrow, title, right text. */
    public void initView(String title, String rightText, HeaderListener listener) {
        initView(R.drawable.form_back, title, rightText, false, listener);
    }

    /** Back arrow, title, right text, drawn as a framed button when rightAsButton. */
    public void initView(String title, String rightText, boolean rightAsButton, HeaderListener listener) {
        initView(R.drawable.form_back, title, rightText, rightAsButton, listener);
    }

    /** Left text, title, right text. */
    public void initView(String leftText, String title, String rightText, HeaderListener listener) {
        // Both sides use text here, so both icons are hidden; an empty leftText leaves no left
        // button at all.
        setTitle(title);
        showText(tv_left, leftText);
        iv_left.setVisibility(GONE);
        showText(tv_right, rightText);
        iv_right.setVisibility(GONE);
        setListener(listener);
    }

    /** Left icon, title, right icon (0: none). */
    public void initView(int leftRes, String title, int rightRes, HeaderListener listener) {
        setTitle(title);
        showIcon(iv_left, leftRes);
        tv_left.setVisibility(GONE);
        showIcon(iv_right, rightRes);
        tv_right.setVisibility(GONE);
        setListener(listener);
    }

    /** Left icon, title, right text. */
    public void initView(int leftRes, String title, String rightText, HeaderListener listener) {
        initView(leftRes, title, rightText, false, listener);
    }

    /** Left icon, title, right text, drawn as a framed button when rightAsButton. */
    public void initView(int leftRes, String title, String rightText, boolean rightAsButton,
            HeaderListener listener) {
        setTitle(title);
        showIcon(iv_left, leftRes);
        tv_left.setVisibility(GONE);
        showText(tv_right, rightText);
        iv_right.setVisibility(GONE);
        // Set on every call, so passing false clears a framed look left by an earlier call, since
        // resource 0 removes the background.
        tv_right.setBackgroundResource(rightAsButton ? R.drawable.shape_header_right_button : 0);
        setListener(listener);
    }

    /** Shows the right icon; its taps go to listener.onRightClick, the left button keeps its own. */
    public void setRight(int rightRes, final HeaderListener listener) {
        showIcon(iv_right, rightRes);
        tv_right.setVisibility(GONE);
        // Only the icon gets the new listener; tv_right is hidden and keeps whatever listener it
        // had. The listener is called directly on a tap, so it needs to be non-null.
        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick(v);
            }
        });
    }

    public void setRightButtonText(String text) {
        // Changes only tv_right and leaves the right icon as it is; after a text form the icon is
        // already hidden.
        showText(tv_right, text);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setHeaderBackground(int color) {
        // A plain colour replaces the theme background image the constructor may have set.
        setBackgroundColor(color);
    }

    /**
     * The left icon and left text share one listener, as do the right pair, so whichever widget of
     * a pair is shown reports the same side.
     */
    private void setListener(final HeaderListener listener) {
        OnClickListener left = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick(v);
            }
        };
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick(v);
            }
        };
        iv_left.setOnClickListener(left);
        tv_left.setOnClickListener(left);
        iv_right.setOnClickListener(right);
        tv_right.setOnClickListener(right);
    }

    private static void showIcon(ImageView view, int res) {
        view.setImageResource(res);
        // Resource 0 stands for no icon, and the view is hidden.
        view.setVisibility(res == 0 ? GONE : VISIBLE);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // TextUtils.isEmpty covers both null and "", so either hides the view.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
