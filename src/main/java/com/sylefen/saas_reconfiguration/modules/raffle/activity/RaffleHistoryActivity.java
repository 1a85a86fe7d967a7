/*
 * Shows a paged award history list in an XListView, loading pages from HttpUtils.getRaffleHistory.
 * mDataList is shared with the adapter, and mCurrentPageNo is the page the next request asks for.
 * initWidget shows a progress dialog and loads page 1. Pull-to-refresh resets to page 1, and
 * load-more asks for the page advanced after the last full page. Success parses the JSON reply,
 * failure shows a network toast, and finish stops both list indicators.
 */
package com.sylefen.saas_reconfiguration.modules.raffle.activity;

import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.raffle.adapter.RaffleHistoryAdapter;
import com.sylefen.saas_reconfiguration.modules.raffle.bean.AwardHistoryVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 中奖历史
 */
public class RaffleHistoryActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader         mHeader;
    @BindView(id = R.id.lv_data)
    private XListView            mLvData;

    private List<AwardHistoryVo> mDataList;
    private RaffleHistoryAdapter mAdapter;

    /**
     * Page number sent on the next request; only refresh resets it to 1, and it only advances
     * after a reply holding exactly PAGE_SIZE items.
     */
    private int                  mCurrentPageNo;
    /**
     * Also the threshold for deciding whether a further page may exist: a reply with fewer items
     * ends paging.
     */
    private static final int     PAGE_SIZE = 10;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_raffle_history);
    }

    @Override
    public void initWidget() {
        mDataList = new ArrayList<AwardHistoryVo>();
        mCurrentPageNo = 1;

        mHeader.initView(getString(R.string.raffle_history), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {}
        });

        mLvData.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mCurrentPageNo = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });

        // Load-more stays off until a reply shows a full page, so the footer can't request page 2
        // before page 1 is known.
        mLvData.setPullLoadEnable(false);

        // The adapter holds the same list object, which is why later code mutates mDataList and
        // then only calls notifyDataSetChanged.
        mAdapter = new RaffleHistoryAdapter(this, mDataList);
        mLvData.setAdapter(mAdapter);

        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        getData();
    }

    private void getData() {
        HttpUtils.getRaffleHistory(mCurrentPageNo, PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                ToastUtils.dismissProgressDialog();
                getDataSucceed(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtils.dismissProgressDialog();
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                getDataFinished();
            }
        });
    }

    private void getDataSucceed(String data) {
        if (StringUtils.isEmpty(data)) {
            showToast(getString(R.string.getData_error));
            return;
        }
        JSONObject jsonData = JsonUtils.getObject(data);
        if (jsonData == null) {
            showToast(getString(R.string.getData_error));
            return;
        }
        // A reply whose flag is false or missing counts as a failure, and its errorMsg text is
        // toasted as is.
        boolean success = jsonData.optBoolean("flag");
        if (!success) {
            showToast(jsonData.optString("errorMsg"));
        } else {
            String result = jsonData.optString("result");
            // An empty result returns early without touching mDataList or the load-more state.
            if (Utils.isEmpty(result)) {
                // 显示暂无数据图片
                if (mCurrentPageNo == 1) {
                    mLvData.setBackgroundResource(R.drawable.no_content_bg);
                } else {
                    showToast(getString(R.string.getData_noContent));
                }
                return;
            }
            @SuppressWarnings("unchecked")
            List<AwardHistoryVo> dataList = JsonUtils.json2List(result, AwardHistoryVo[].class);

            // Only a page-1 reply replaces the list; later pages append, so refresh drops old
            // entries while load-more keeps them.
            if (mCurrentPageNo == 1) {
                mDataList.clear();
            }

            // With PAGE_SIZE 10, a 10-item reply moves to page 2 and enables load-more, while a
            // 7-item reply keeps the page number and disables it.
            if (dataList.size() == PAGE_SIZE) {
                mCurrentPageNo += 1;
                mLvData.setPullLoadEnable(true);
            } else {
                mLvData.setPullLoadEnable(false);
            }
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
            mLvData.setBackgroundResource(R.drawable.none);
            if (dataList.isEmpty()) {
                // 显示暂无数据图片
                if (mCurrentPageNo == 1) {
                    mLvData.setBackgroundResource(R.drawable.no_content_bg);
                } else {
                    showToast(getString(R.string.getData_noContent));
                }
            }
        }
    }

    /**
     * Called from the request's onFinish callback; stops both the refresh and load-more
     * indicators, whichever one started the request.
     */
    private void getDataFinished() {
        mLvData.stopRefresh();
        mLvData.stopLoadMore();
    }
}
