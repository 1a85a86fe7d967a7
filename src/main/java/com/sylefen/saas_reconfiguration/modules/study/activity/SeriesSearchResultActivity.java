/*
 * Runs a paged topic search for the column type and name fragment passed in. It parses the raw
 * response itself instead of using CommonCallback, expecting an object with flag, errorMsg, result
 * (an array) and size. search records the page it asks for, and the reply is merged by that
 * number. Refresh and load-more only change page and call search again. The total line is updated
 * on each successful reply, and the empty background after every request.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.view.View;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.study.adapter.SeriesAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果: the topics of column type "topicalColumnType" ("1" themes, "2" albums) whose name
 * holds "topicalNameLike", with their total, paged; a tap opens the topic.
 */
public class SeriesSearchResultActivity extends SchoActivity {

    /**
     * Both the request size and the full-page test for enabling load-more.
     */
    private static final int PAGE_SIZE = 10;

    @BindView(id = R.id.ll_header)
    private NormalHeader mHeader;
    @BindView(id = R.id.tv_result_size)
    private TextView mTvResultSize;
    @BindView(id = R.id.lv_data)
    private XListView mLvData;

    private final List<NewTopicalVo> mList = new ArrayList<NewTopicalVo>();
    private SeriesAdapter mAdapter;
    /**
     * Read from the extra as is; a missing extra is sent as null.
     */
    private String type;
    /**
     * Sent as the name filter and also shown in the total line.
     */
    private String nameLike;
    private int page = 1;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_series_search_result);
    }

    @Override
    public void initData() {
        super.initData();
        type = getIntent().getStringExtra("topicalColumnType");
        nameLike = getIntent().getStringExtra("topicalNameLike");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // A back drawable on the left, no right-hand text, and a right click that does nothing.
        mHeader.initView(R.drawable.form_back, getString(R.string.study_search_result), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View view) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View view) {
                    }
                });
        mAdapter = new SeriesAdapter(this, mList, true);
        mLvData.setAdapter(mAdapter);
        // Load-more is not switched off beforehand; the first successful reply sets it from the
        // page size.
        mLvData.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                search();
            }

            @Override
            public void onLoadMore() {
                page++;
                search();
            }
        });
        // The first search shows no progress dialog; the empty background appears only once
        // onFinish runs.
        search();
    }

    private void search() {
        // Captured so the reply is handled by the page it asked for. A reply to a page-1 request
        // always clears first; one for page 2 appends even if page has since been set back to 1.
        final int asked = page;
        HttpUtils.searchTopicals(type, nameLike, asked, PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                JSONObject json = JsonUtils.getObject(t);
                // A body that does not parse as JSON gives the getData_error toast and leaves the
                // list untouched.
                if (json == null) {
                    showToast(getString(R.string.getData_error));
                } else if (!json.optBoolean("flag")) {
                    showToast(json.optString("errorMsg"));
                } else {
                    // result is taken as a string and parsed as an array of NewTopicalVo.
                    List<NewTopicalVo> items = JsonUtils.json2List(json.optString("result"), NewTopicalVo[].class);
                    if (asked == 1) {
                        mList.clear();
                    }
                    mList.addAll(items);
                    mAdapter.notifyDataSetChanged();
                    // 10 items turn load-more on and fewer turn it off, so a last page of exactly
                    // 10 costs one more request.
                    mLvData.setPullLoadEnable(items.size() == PAGE_SIZE);
                    // The count shown is the server's size, not the rows loaded. For example, 37
                    // matches can be reported while only 10 rows are shown.
                    mTvResultSize.setText(getString(R.string.study_search_result_size, json.optInt("size"), nameLike));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                mLvData.stopRefresh();
                mLvData.stopLoadMore();
                // Set here rather than in onSuccess, so the background also matches the current
                // list after a failure or a rejected reply.
                mLvData.setBackgroundResource(mList.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }
        });
    }
}
