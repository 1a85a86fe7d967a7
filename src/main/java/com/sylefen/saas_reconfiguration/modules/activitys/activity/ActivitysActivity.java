/*
 * Loads activities a page at a time into one list, shared by the adapter and the request callback.
 * initWidget binds the list and sets the handlers: refresh goes back to page 1 and load-more asks
 * for the next page. It then fetches the first page behind a progress dialog. Each response
 * replaces the list on page 1 and appends on later pages. Load-more is turned on only when a full
 * page came back, and onRestart redraws the rows without fetching again.
 */
package com.sylefen.saas_reconfiguration.modules.activitys.activity;

import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.activitys.adapter.ActivitysAdapter;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityInfoVo;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表: the org's activities, a page at a time; a row opens the activity. Those the user has
 * passed (on this device) are drawn plainly, the rest in the attend colour.
 */
public class ActivitysActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;
    @BindView(id = R.id.lv_activitys)
    private XListView lv_activitys;

    private final List<ActivityInfoVo> list = new ArrayList<ActivityInfoVo>();
    private ActivitysAdapter adapter;
    /**
     * Counts from 1; refresh sets it back to 1 and load-more raises it before the request is sent.
     */
    private int page = 1;
    /**
     * Both the size asked for and the test for another page: a response of exactly 10 items turns
     * load-more on.
     */
    private final int pageSize = 10;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_activitys);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        ll_header.initView(getString(R.string.activity_list_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        adapter = new ActivitysAdapter(this, list, 1);
        lv_activitys.setAdapter(adapter);
        // Stays off until a response shows a full page.
        lv_activitys.setPullLoadEnable(false);
        lv_activitys.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getActivitys();
            }

            @Override
            public void onLoadMore() {
                page++;
                getActivitys();
            }
        });
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        getActivitys();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // taking part may have changed what the rows show
        adapter.notifyDataSetChanged();
    }

    private void getActivitys() {
        HttpUtils.getActivityList(page, pageSize, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Page 1 replaces the old rows, so a refresh does not add them twice.
                if (page == 1) {
                    list.clear();
                }
                List<ActivityInfoVo> more = JsonUtils.json2List(jsonArray.toString(), ActivityInfoVo[].class);
                list.addAll(more);
                // For example, 10 items back turn load-more on; 7 items mean the last page and
                // turn it off.
                lv_activitys.setPullLoadEnable(more.size() == pageSize);
                adapter.notifyDataSetChanged();
                // The empty-state background shows only when no rows are loaded at all.
                lv_activitys.setBackgroundResource(list.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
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
                // Clears the first-load dialog and stops whichever of refresh or load-more the
                // list had started.
                ToastUtils.dismissProgressDialog();
                lv_activitys.stopRefresh();
                lv_activitys.stopLoadMore();
            }
        });
    }
}
