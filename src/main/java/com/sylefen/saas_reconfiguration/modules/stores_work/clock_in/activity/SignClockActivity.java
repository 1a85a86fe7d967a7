/*
 * Shows the current user's clock-in records in a pull-to-refresh list, ten per request, filtered
 * by screentype. initWidget sets up the header and list and makes the first request. Refresh,
 * load-more and a filter choice coming back from SignClockScreenActivity each set page and then
 * call getRecords. Its callback replaces the list on page 1 and appends to it otherwise, then
 * notifies the adapter. The same list object is given to SignClockAdapter and is only ever cleared
 * and appended to, never reassigned.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.activity;

import android.content.Intent;
import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.adapter.SignClockAdapter;
import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.bean.ClockRecordVo;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡中心: the user's clock-in records, a page at a time, of the type chosen in
 * SignClockScreenActivity (-1 all, 1 normal, 999 abnormal).
 */
public class SignClockActivity extends SchoActivity {

    /** What SignClockScreenActivity answers with when a type is chosen. */
    private static final int SCREEN_RESULT = 10002;

    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;
    @BindView(id = R.id.lv_sign_clock)
    private XListView lv_sign_clock;

    /**
     * Final, so the adapter and this activity always see one list; every change to it must be
     * followed by notifyDataSetChanged.
     */
    private final List<ClockRecordVo> list = new ArrayList<ClockRecordVo>();
    private SignClockAdapter adapter;
    /**
     * Starts at -1, which is also the fallback read back in onActivityResult. It is sent with
     * every request and passed to SignClockScreenActivity under the extra "screentype".
     */
    private int screentype = -1;
    /**
     * One-based; the value 1 is what makes onSuccess clear the list instead of appending.
     */
    private int page = 1;
    /**
     * Sent as the request size and also used as the test for whether another page may exist.
     */
    private final int pageSize = 10;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_sign_clock);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        ll_header.initView(getString(R.string.work_clock_title), getString(R.string.work_screen),
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View v) {
                        // The request code 0 is never checked; onActivityResult goes by resultCode
                        // alone.
                        startActivityForResult(new Intent(_context, SignClockScreenActivity.class)
                                .putExtra("screentype", screentype), 0);
                    }
                });
        adapter = new SignClockAdapter(this, list);
        lv_sign_clock.setAdapter(adapter);
        // Load-more stays off until a reply brings a full page, so an empty or short first page
        // never offers it.
        lv_sign_clock.setPullLoadEnable(false);
        lv_sign_clock.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes the next success replace the list rather than add to it.
                page = 1;
                getRecords();
            }

            @Override
            public void onLoadMore() {
                page++;
                getRecords();
            }
        });
        // The progress dialog is shown only for the first load and for a filter change; pull
        // actions show their own indicators, and onFinish clears both kinds.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        getRecords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a SCREEN_RESULT reply with data changes anything; any other result leaves the
        // filter and the list as they were.
        if (resultCode == SCREEN_RESULT && data != null) {
            // A reply without the extra falls back to -1, the same value the screen starts with.
            screentype = data.getIntExtra("screentype", -1);
            // The new filter starts again from page 1, so old rows of the previous type are
            // cleared on success.
            page = 1;
            ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
            getRecords();
        }
    }

    private void getRecords() {
        HttpUtils.getClockRecords(screentype, page, pageSize, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Page 1 covers the first load, refresh and a filter change; every other page
                // appends.
                if (page == 1) {
                    list.clear();
                }
                List<ClockRecordVo> more = JsonUtils.json2List(jsonArray.toString(), ClockRecordVo[].class);
                list.addAll(more);
                // A full page means more may follow: 10 rows turn load-more on, 7 turn it off. If
                // the last page holds exactly 10, the next request returns 0 and turns it off
                // then.
                lv_sign_clock.setPullLoadEnable(more.size() == pageSize);
                adapter.notifyDataSetChanged();
                // Decided on the merged list, so the empty background appears only when there are
                // no rows at all.
                lv_sign_clock.setBackgroundResource(list.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
                lv_sign_clock.stopRefresh();
                lv_sign_clock.stopLoadMore();
            }
        });
    }
}
