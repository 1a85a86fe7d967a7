/*
 * Web view screen for a text course. initData fixes the course id and start time, and initWidget
 * sets the header and loads the page. The header back button and the system back key both go
 * through exit, which is the only place the result is set before the screen finishes.
 */
package com.sylefen.saas_reconfiguration.modules.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import java.util.Date;

import org.kymjs.kjframe.ui.BindView;

/**
 * Shows a text course (type 8): its page at resUrl, or its contents when it has no page. On
 * leaving it returns the course id and the reading time, like the other course viewers.
 */
public class ShowTextActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.wv_text)
    private WebView wv_text;
    private String courseId;
    private long startTime;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_show_text);
    }

    @Override
    public void initData() {
        super.initData();
        courseId = getIntent().getStringExtra("courseId");
        // Reading time is counted from here to exit, in milliseconds of wall-clock time.
        startTime = new Date().getTime();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getIntent().getStringExtra("courseTitle"), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        exit();
                    }

                    @Override
                    public void onRightClick(View v) {
                    }
                });
        String resUrl = getIntent().getStringExtra("resUrl");
        // A non-empty resUrl wins even when contents was also passed.
        if (!Utils.isEmpty(resUrl)) {
            wv_text.loadUrl(resUrl);
        } else {
            String contents = getIntent().getStringExtra("contents");
            // Null contents are replaced by an empty string, so the view shows a blank page.
            wv_text.loadDataWithBaseURL(null, contents == null ? "" : contents, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key gives the same RESULT_OK answer as the header button, not a cancelled one.
        exit();
    }

    private void exit() {
        Intent intent = new Intent();
        intent.putExtra("objectId", courseId);
        // Elapsed milliseconds: opened at 1,000 and left at 61,000 gives 60,000.
        intent.putExtra("read_time", new Date().getTime() - startTime);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
