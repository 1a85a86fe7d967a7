/*
 * Lists the reports the user has sent, ten per request, with pull-to-refresh and load-more driving
 * page. getReports replaces the list on page 1 and appends otherwise, then notifies the adapter.
 * onRestart resets to page 1 and reloads, without a dialog, whenever the screen comes back to the
 * front. The list object is shared with MyPostReportAdapter and only ever cleared and appended to.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.work_report.activity;

import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.stores_work.work_report.adapter.MyPostReportAdapter;
import com.sylefen.saas_reconfiguration.modules.stores_work.work_report.bean.TaskItemExtVo;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发出的汇报: the work reports the user has sent, a page at a time; a row opens the report.
 * Coming back reloads, as the report may have been recalled.
 */
public class MyPostReportActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;
    @BindView(id = R.id.lv_post_report)
    private XListView lv_post_report;

    /**
     * Final and shared with the adapter; it is changed only inside onSuccess, followed by
     * notifyDataSetChanged.
     */
    private final List<TaskItemExtVo> list = new ArrayList<TaskItemExtVo>();
    private MyPostReportAdapter adapter;
    /**
     * One-based; 1 means the next reply replaces the list.
     */
    private int page = 1;
    /**
     * Used both as the request size and as the test for enabling load-more.
     */
    private final int pageSize = 10;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_my_post_report);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The header has no right-hand text and its right click does nothing.
        ll_header.initView(getString(R.string.work_my_post_report), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        adapter = new MyPostReportAdapter(this, list);
        lv_post_report.setAdapter(adapter);
        // Load-more stays off until a reply fills a whole page.
        lv_post_report.setPullLoadEnable(false);
        lv_post_report.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getReports();
            }

            @Override
            public void onLoadMore() {
                page++;
                getReports();
            }
        });
        // Only the first load shows the dialog; refresh, load-more and onRestart rely on the
        // list's own indicators.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        getReports();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Earlier loaded pages are dropped. After reaching page 3 (up to 30 rows), coming back
        // shows only the first 10 again once the reply arrives.
        page = 1;
        getReports();
    }

    private void getReports() {
        HttpUtils.getMyPostReports(page, pageSize, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Page 1 covers the first load, refresh and onRestart; later pages append.
                if (page == 1) {
                    list.clear();
                }
                List<TaskItemExtVo> more = JsonUtils.json2List(jsonArray.toString(), TaskItemExtVo[].class);
                list.addAll(more);
                // 10 rows enable load-more and fewer disable it. An exact final page of 10 costs
                // one more request that returns 0 rows.
                lv_post_report.setPullLoadEnable(more.size() == pageSize);
                adapter.notifyDataSetChanged();
                // Decided on the merged list, so the empty background shows only when nothing at
                // all has loaded.
                lv_post_report.setBackgroundResource(list.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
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
                // Shared by every kind of load, so the dialog and both pull indicators are cleared
                // each time.
                ToastUtils.dismissProgressDialog();
                lv_post_report.stopRefresh();
                lv_post_report.stopLoadMore();
            }
        });
    }
}
