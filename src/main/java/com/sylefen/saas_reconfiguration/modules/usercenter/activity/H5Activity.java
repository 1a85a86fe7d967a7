/*
 * Opens the page named by the "url" extra in an HTML5WebView placed inside a container, with a
 * header whose left button closes the screen. When the "flag" extra is "fromactivity", initData
 * first reports the entry through ActivityUtils.postFinishActivity, using the enterObjType,
 * enterObjId and activityId extras. initWidget builds the web view with the header, adds its
 * layout to the container, sets cookies for the url and then loads it. onDestroy takes the layout
 * out of the container and destroys the web view.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.activitys.utils.ActivityUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.usercenter.view.HTML5WebView;

import org.kymjs.kjframe.ui.BindView;

/**
 * 访问外部链接
 */
public class H5Activity extends SchoActivity {

    @BindView(id = R.id.webview_container)
    LinearLayout webViewContainer;

    @BindView(id = R.id.normal_head)
    NormalHeader header;

    HTML5WebView h5Webview;

    /**
     * 标志  判断是否从活动过来
     */
    private String flag;

    private String enterObjId;

    /**
     * 类型
     */
    private String enterObjType;

    private String activityId;

    private String url;


    @Override
    public void setRootView() {
        setContentView(R.layout.act_h5);
    }

    @Override
    public void initData() {
        flag = getIntent().getStringExtra("flag");
        // Only this exact flag value triggers the report. Any other or missing flag skips it and
        // leaves the three id fields null.
        if (flag != null && "fromactivity".equals(flag)) {
            enterObjType = getIntent().getStringExtra("enterObjType");
            enterObjId = getIntent().getStringExtra("enterObjId");
            activityId = getIntent().getStringExtra("activityId");
            ActivityUtils.postFinishActivity(_context, enterObjType, enterObjId, activityId, "", true, null);
        }

        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initWidget() {
        super.initWidget();

        header.initView(R.drawable.form_back, "", 0, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        // The web view is given the header as well as the context.
        h5Webview = new HTML5WebView(_context, header);
        webViewContainer.addView(h5Webview.getLayout());
        // Cookies are set before loadUrl so they are in place when the first request for url is
        // made.
        h5Webview.setCookies(url);
        h5Webview.loadUrl(url);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The layout comes out of the container before the web view is cleared and destroyed.
		webViewContainer.removeView(h5Webview.getLayout());
		h5Webview.removeAllViews();
		h5Webview.destroy();
	}
}
