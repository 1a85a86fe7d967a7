/*
 * initWidget reads the saved help address. If there is one, it builds an HTML5WebView, adds its
 * layout to the container, sets cookies for the address and loads it. With no address it only
 * shows a toast and leaves the page blank. h5Webview stays null in that case, which is why
 * onDestroy checks it before detaching and destroying the view.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.usercenter.view.HTML5WebView;

import org.kymjs.kjframe.ui.BindView;

/**
 * 帮助中心: the help page whose address the module config gives (SP "helpcenterurl", saved by
 * MoreActivity).
 */
public class HelpActivity extends SchoActivity {

    @BindView(id = R.id.normal_head)
    private NormalHeader header;
    @BindView(id = R.id.webview_container)
    private LinearLayout webViewContainer;

    /**
     * Null when no address was saved; it is made once per screen and destroyed in onDestroy.
     */
    private HTML5WebView h5Webview;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_h5);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(getString(R.string.userCenter_help_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        String url = SPUtils.getString("helpcenterurl");
        if (Utils.isEmpty(url)) {
            showToast(getString(R.string.getData_noContent));
            return;
        }
        h5Webview = new HTML5WebView(_context, header);
        webViewContainer.addView(h5Webview.getLayout());
        // Cookies are set for the address before loadUrl, so they are in place for the first
        // request.
        h5Webview.setCookies(url);
        h5Webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (h5Webview != null) {
            // The view is taken out of the container before it is destroyed.
            webViewContainer.removeView(h5Webview.getLayout());
            h5Webview.destroy();
        }
    }
}
