/*
 * Shows an "about us" page: initWidget calls initView, which sets up the header, a double-tap
 * action on the title and the WebView, then calls getDatas. getDatas shows a progress dialog and
 * asks HttpUtils.getAbout for the page. The callback's onFinish closes the dialog, and onSuccess
 * loads any non-empty HTML straight into the WebView.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.ApiUrls;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.DoubleClickListener;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

/**
 * 关于我们activity
 *
 */
public class HtmlAboutActivity extends SchoActivity {

    @BindView(id = R.id.wb_us)
    private WebView wb_us;
    @BindView(id = R.id.ll_header)
    private NormalHeader header;

    @Override
    public void setRootView() {
        // This layout must hold both wb_us and ll_header, because initView uses them right away.
        setContentView(R.layout.act_about);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Runs after super.initWidget so that the bound header and WebView fields can be used.
        initView();
    }

    private void initView() {
        // Only the left button does anything: it closes the screen. The right button's handler is
        // empty.
        header.initView("关于我们", null, new NormalHeader.HeaderListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        header.tv_title.setOnTouchListener(new DoubleClickListener(new DoubleClickListener.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // Double-tapping the title turns the shared static ApiUrls.DOMAIN to https, so
                // every later request built from it, on any screen, is encrypted; an https address
                // stays https. The value is shown as a toast.
                if (ApiUrls.DOMAIN.startsWith("https")){
                    showToast(ApiUrls.DOMAIN);
                }else {
                    ApiUrls.DOMAIN = ApiUrls.DOMAIN.replaceFirst("http","https");
                    showToast(ApiUrls.DOMAIN);
                }
            }
        }));

        // Pinch zoom with the built-in controls, plus a single-column layout in overview mode, so
        // the HTML fits the screen width.
        wb_us.getSettings().setSupportZoom(true);
        wb_us.getSettings().setBuiltInZoomControls(true);
        wb_us.getSettings().setLoadsImagesAutomatically(true);
        wb_us.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wb_us.getSettings().setLoadWithOverviewMode(true);
        wb_us.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Fires only when the WebView itself fails to load something; a failed getAbout
                // request goes to onFailure instead.
                ToastUtils.showToast(HtmlAboutActivity.this, getString(R.string.getData_error));
            }
        });
        getDatas();
    }

    /**
     * 获取内容
     */
    private void getDatas() {
        // The dialog opened here is closed in onFinish, not in onSuccess or onFailure.
        ToastUtils.showProgressDialog(HtmlAboutActivity.this, getString(R.string.loading_tips));
        HttpCallBack httpCallBack = new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Shows no message of its own; the page simply stays blank.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ToastUtils.dismissProgressDialog();
            }

            @Override
            public void onSuccess(String html) {
                super.onSuccess(html);
                // Empty HTML leaves the WebView as it was. The base URL is null, so relative links
                // in the HTML have no server address to resolve against.
                if (!Utils.isEmpty(html))
                    wb_us.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        };

        // The request is asynchronous; the WebView is filled later, from onSuccess.
        HttpUtils.getAbout(httpCallBack);
    }
}
