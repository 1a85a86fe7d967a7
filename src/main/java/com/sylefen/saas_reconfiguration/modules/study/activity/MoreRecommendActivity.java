/*
 * Lists recommended topics page by page in a pull-to-refresh list, titled from the intent or a
 * default string. initView sets the header and list listeners and makes the first request; refresh
 * and load-more both go through getSeriesTopicalLs, sharing the page and isRefresh fields. Each
 * successful page is wrapped in one NewSeriesVo and appended to seriesicList, so the adapter sees
 * one entry per loaded page. A counter, stateFlag, keeps the progress dialog up until the last
 * overlapping request finishes.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.study.adapter.MoreRecommendListAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.NewSeriesVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 更多推荐 页面
 */
public class MoreRecommendActivity extends SchoActivity {
    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;
    @BindView(id = R.id.lv_data)
    private XListView list_my_hadlearn;
    @BindView(id = R.id.tv_result_size)
    private TextView competency_num;

    private String title;
    /**
     * One entry per loaded page; its size restores page after a refresh that did not succeed.
     */
    private ArrayList<NewSeriesVo> seriesicList = new ArrayList<>();
    private int pageSize = 10;
    private int page = 1;
    /**
     * Number of requests currently holding the progress dialog.
     */
    public int stateFlag = 0;
    /**
     * Set by pull-to-refresh and cleared by a flagged response or by onFinish; while it is true, a
     * flagged response replaces the list.
     */
    private boolean isRefresh;
    private MoreRecommendListAdapter seriesAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_more_recommend);
    }

    @Override
    public void initData() {
        super.initData();
        title = this.getIntent().getStringExtra("title");
        if (Utils.isEmpty(title)) {
            title = getString(R.string.recommend_sub);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void initView() {
        ll_header.initView(R.drawable.form_back, title, null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onRightClick(View view) {
                    }

                    @Override
                    public void onLeftClick(View view) {
                        finish();
                    }
                });

        list_my_hadlearn.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Marks the request so that its response clears the old pages before adding the
                // new one.
                isRefresh = true;
                getSeriesTopicalLs();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; onFailure steps it back.
                page++;
                getSeriesTopicalLs();
            }
        });
        getSeriesTopicalLs();
    }

    /**
     * 获取推荐专题列表
     */
    private void getSeriesTopicalLs() {
        // Counts the request for the dialog; onFinish decrements the counter, so nested loads keep
        // a single dialog up.
        if (page == 1 || !isRefresh) {
            showDialogForMut();
        }
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!StringUtils.isEmpty(t)) {
                    JSONObject json = JsonUtils.getObject(t);
                    onLoad();
                    boolean flag = json.optBoolean("flag");
                    // Clearing waits for a flagged response, so a refresh that fails leaves the
                    // old pages in place.
                    if (isRefresh && flag) {
                        seriesicList.clear();
                        isRefresh = false;
                        if (seriesAdapter != null) {
                            seriesAdapter.notifyDataSetChanged();
                        }
                    }
                    // The server's size field is shown as the result count, independent of how
                    // many rows have been loaded.
                    int size = json.optInt("size");
                    competency_num.setText(size + "");
                    String result = null;
                    try {
                        result = json.getString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msg = json.optString("errorMsg");
                    if (flag) {
                        if (!StringUtils.isEmpty(result)) {
                            List<NewTopicalVo> list = JsonUtils.json2List(result,
                                    new TypeToken<List<NewTopicalVo>>() {
                                    }.getType());
                            // Each page becomes one NewSeriesVo, so three loaded pages give three
                            // entries in seriesicList.
                            ArrayList<NewTopicalVo> topicList = new ArrayList<>();
                            int count = list.size();
                            // With pageSize 10, a page of 6 turns load-more off, while a full page
                            // of 10 keeps it on.
                            if (count < pageSize) {
                                list_my_hadlearn.setPullLoadEnable(false);
                            } else if (count == pageSize) {
                                list_my_hadlearn.setPullLoadEnable(true);
                            }
                            topicList.addAll(list);
                            NewSeriesVo seriesVo = new NewSeriesVo();
                            seriesVo.setTopicals(topicList);
                            seriesicList.add(seriesVo);
                            // The adapter is created on the first page with results and only
                            // notified afterwards.
                            if (seriesAdapter == null) {
                                seriesAdapter = new MoreRecommendListAdapter(MoreRecommendActivity.this, seriesicList);
                                list_my_hadlearn.setAdapter(seriesAdapter);
                            } else {
                                seriesAdapter.notifyDataSetChanged();
                            }
                        } else {
                            list_my_hadlearn.setPullLoadEnable(false);
                        }
                    } else {
                        // A false flag shows errorMsg and leaves the list unchanged.
                        ViewInject.toast(msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                showToast(getString(R.string.netWork_error));
                // A failed load-more asks for the same page again.
                if (!isRefresh) {
                    page--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A refresh that failed keeps the rows shown (one a page), and paging goes on
                // after them.
                if (isRefresh) {
                    // A flagged success has already cleared isRefresh, so this runs only after a
                    // refresh that failed or was unflagged: with 3 pages shown, page becomes 3 and
                    // the next load-more asks for page 4.
                    isRefresh = false;
                    page = seriesicList.size();
                }
                onLoad();
                // Balances the increment made when the request started.
                dissmissDialogForMut();
            }
        };
        HttpUtils.getSeriesTopicalLs(page, pageSize, httpCallBack);
    }

    private void onLoad() {
        list_my_hadlearn.stopRefresh();
        list_my_hadlearn.stopLoadMore();
    }

    /**
     * Opens the dialog only for the first of overlapping requests: two loads raise stateFlag to 2,
     * and the dialog closes when it falls back to 0.
     */
    public void showDialogForMut() {
        if (stateFlag == 0) {
            ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        }
        stateFlag++;
    }

    public void dissmissDialogForMut() {
        // the counter must not drop below zero, or later loads never show the dialog
        if (stateFlag > 0) {
            stateFlag--;
            if (stateFlag == 0) {
                ToastUtils.dismissProgressDialog();
            }
        }
    }
}
