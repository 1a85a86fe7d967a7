/*
 * Filter screen that lets the user pick one of three clock-in types and hands the pick back to the
 * caller. The current choice arrives as the int extra "screentype" (-1, 1 or 999) and is mapped to
 * one of three booleans. Each boolean is mirrored into the selected state of its CheckedTextView.
 * Row and checkbox clicks switch the booleans so at most one is set. The header's right button
 * turns that one back into a screentype and returns it.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.ui.BindView;

/**
 * 打卡中心类型筛选
 */
public class SignClockScreenActivity extends SchoActivity {

    @BindView(id = R.id.nh_signclock)
    private NormalHeader nh_signclock;

    // 全部类型
    @BindView(id = R.id.ll_alltype)
    private LinearLayout ll_alltype;

    @BindView(id = R.id.ctv_myselect0, click = true)
    private CheckedTextView ctv_myselect0;
    /**
     * flag0, flag1 and flag2 are mutually exclusive after any click; they, not the views, decide
     * the returned type.
     */
    private boolean flag0 = false;

    // 正常打卡
    @BindView(id = R.id.ll_normal_sign)
    private LinearLayout ll_normal_sign;

    @BindView(id = R.id.ctv_myselect1, click = true)
    private CheckedTextView ctv_myselect1;
    private boolean flag1 = false;

    // 异常打卡
    @BindView(id = R.id.ll_notnormal_sign)
    private LinearLayout ll_notnormal_sign;

    @BindView(id = R.id.ctv_myselect2, click = true)
    private CheckedTextView ctv_myselect2;
    private boolean flag2 = false;

    private int screentype = 0;
    /**
     * Custom result code passed to setResult in place of RESULT_OK, so the calling screen must
     * match on this same value.
     */
    private int REPORTRESULTCODE = 10002;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_signclock_screen);
    }

    @Override
    public void initData() {
        super.initData();
        // 获取当前筛选类型
        this.screentype = getIntent().getIntExtra("screentype", -1);
        // A missing extra defaults to -1 and so selects all types; any value other than -1, 1 or
        // 999 sets no flag and leaves every option unselected.
        if (screentype == -1) {
            flag0 = true;
            ctv_myselect0.setSelected(flag0);
            ctv_myselect1.setSelected(false);
            ctv_myselect2.setSelected(false);
        } else if (screentype == 1) {
            flag1 = true;
            ctv_myselect0.setSelected(false);
            ctv_myselect1.setSelected(flag1);
            ctv_myselect2.setSelected(false);
        } else if (screentype == 999) {
            flag2 = true;
            ctv_myselect0.setSelected(false);
            ctv_myselect1.setSelected(false);
            ctv_myselect2.setSelected(flag2);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // 全部类型
        ctv_myselect0.setSelected(flag0);
        // Each whole row is a click target as well as its checkbox; onClick groups the row id with
        // the checkbox id so both behave the same.
        ll_alltype.setOnClickListener(this);
        // 正常打卡
        ll_normal_sign.setOnClickListener(this);
        // 异常打卡
        ll_notnormal_sign.setOnClickListener(this);

        nh_signclock.initView(R.drawable.form_back, getString(R.string.work_select_type),
                getString(R.string.work_determine), new NormalHeader.HeaderListener() {
                    @Override
                    public void onRightClick(View v) {
                        // Checked in the order all, normal, abnormal; with no flag set, screentype
                        // keeps the value it was given, e.g. an incoming 5 is returned as 5.
                        if (flag0) {
                            screentype = -1;
                        } else if (flag1) {
                            screentype = 1;
                        } else if (flag2) {
                            screentype = 999;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("screentype", screentype);
                        _act.setResult(REPORTRESULTCODE, intent);
                        finish();
                    }

                    @Override
                    public void onLeftClick(View v) {
                        // Finishing without setResult gives the caller RESULT_CANCELED and no
                        // data.
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_alltype:
            case R.id.ctv_myselect0:
                // Only an unselected option changes state; tapping the one already chosen keeps it
                // selected, so there is no way to clear every option.
                if (!flag0) {
                    flag0 = true;
                    flag1 = false;
                    flag2 = false;
                    ctv_myselect1.setSelected(false);
                    ctv_myselect2.setSelected(false);
                }
                ctv_myselect0.setSelected(flag0);
                break;
            case R.id.ctv_myselect1:// 正常打卡
            case R.id.ll_normal_sign:
                if (!flag1) {
                    flag1 = true;
                    flag0 = false;
                    flag2 = false;
                    ctv_myselect0.setSelected(false);
                    ctv_myselect2.setSelected(false);
                }
                ctv_myselect1.setSelected(flag1);
                break;
            case R.id.ctv_myselect2:// 异常打卡
            case R.id.ll_notnormal_sign:
                if (!flag2) {
                    flag2 = true;
                    flag0 = false;
                    flag1 = false;
                    ctv_myselect0.setSelected(false);
                    ctv_myselect1.setSelected(false);
                }
                ctv_myselect2.setSelected(flag2);
                break;
        }
    }
}
