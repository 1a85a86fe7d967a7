/*
 * initWidget sets up the header, shows a progress dialog and asks for the page through
 * HttpUtils.getFunctionIntroduce. The HTML that comes back is loaded straight into the WebView
 * from layout act_about. onFinish closes the dialog after success or failure. An empty response
 * leaves the WebView blank with no message, while a failed request shows the general load-error
 * toast.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.view.View;
import android.webkit.WebView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

/**
 * 功能介绍: the feature introduction page, HTML from the backend, like HtmlAboutActivity.
 */
public class HtmlPowerActivity extends SchoActivity {

    @BindView(id = R.id.wb_us)
    private WebView wb_us;
    @BindView(id = R.id.ll_header)
    private NormalHeader header;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_about);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(getString(R.string.userCenter_introduce_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.getFunctionIntroduce(new HttpCallBack() {
            @Override
            public void onSuccess(String html) {
                if (!Utils.isEmpty(html)) {
                    // The HTML is loaded as data with a null base URL, so relative links and image
                    // paths in it have no base to resolve against.
                    wb_us.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtils.showToast(HtmlPowerActivity.this, getString(R.string.getData_error));
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
            }
        });
    }
}
