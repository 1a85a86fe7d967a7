/*
 * Shows a class's attendance history as a paged list that supports pull-to-refresh and load-more.
 * Each load calls HttpUtils.getSignedHistory for the current page. The callback remembers which
 * page it asked for. Page 1 replaces the shared list and later pages are appended to it. The
 * number of rows returned decides whether load-more stays enabled. The back button either just
 * closes the screen or reopens the class detail screen, depending on the fromType extra.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.AttenHistoryAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.AttenHistoryVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

public class AttenHistoryActivity extends SchoActivity {
    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;
    private XListView historyLv;
    private AttenHistoryAdapter mAdapter;
    private String mClassId;
    private String mClaaName = "";
    /**
     * Read from the "fromType" extra in initData and defaults to 2 when the extra is absent. It
     * only decides what the header's back button does.
     */
    private int fromType = 2;
    private List<AttenHistoryVo> attenHistorys = new ArrayList<AttenHistoryVo>();
    /**
     * One-based page index. The refresh listener resets it to 1 and load-more increments it before
     * each request.
     */
    private int page = 1;
    /**
     * A response with exactly this many rows keeps load-more enabled. Fewer rows turn it off.
     */
    public static final int PAGE_SIZE = 10;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_attendance_history);
    }

    @Override
    public void initData() {
        super.initData();
        mClassId = getIntent().getStringExtra("classId");
        fromType = getIntent().getIntExtra("fromType", 2);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        ll_header.initView(R.drawable.form_back, getString(R.string.classmanager_attenHistory_title), null,
                new NormalHeader.HeaderListener() {

                    @Override
                    public void onLeftClick(View v) {
                        // With 2 the screen just closes. With 1 it opens ClassDetailActivity with
                        // the id under the key "classid" and then closes, so the user lands on the
                        // detail page. Any other value makes the back button do nothing.
                        if (fromType == 2) {
                            finish();
                        } else if (fromType == 1) {
                            Intent intent = new Intent(AttenHistoryActivity.this, ClassDetailActivity.class);
                            intent.putExtra("classid", mClassId);
                            startActivity(intent);
                            finish();
                        }

                    }

                    @Override
                    public void onRightClick(View v) {
                    }
                });

        historyLv = (XListView) findViewById(R.id.lv_attendance_history);


        // The adapter gets the same list object that loadIno clears and fills, so
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new AttenHistoryAdapter(this, attenHistorys);
        historyLv.setAdapter(mAdapter);
        historyLv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                page = 1;
                loadIno();
                ToastUtils.dismissProgressDialog();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request is sent; the callback keeps the page it
                // asked for.
                page++;
                loadIno();
            }
        });
        // Initial load. page is still 1 here, so the list starts from a cleared state.
        loadIno();
    }


    private void loadIno() {
        // Captured so the callback acts on the page it requested even if page changes before the
        // reply arrives.
        final int requested = page;
        HttpUtils.getSignedHistory(page, mClassId, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject json = JsonUtils.getObject(t);
                ToastUtils.dismissProgressDialog();
                // An unparsable reply goes through onFailure with -1, so it gets the same
                // indicator reset, load-more disabling and toast.
                if (json == null) {
                    onFailure(-1, t);
                    return;
                }
                // Only a first-page reply discards the old rows. Other pages append to them.
                if (requested == 1) {
                    attenHistorys.clear();
                }
                JSONArray jsonArr = json.optJSONArray("result");
                // Stops both the refresh and load-more indicators, whatever the reply holds.
                onLoad();
                if (jsonArr != null && jsonArr.length() > 0) {
                    List<AttenHistoryVo> list = new ArrayList<AttenHistoryVo>();
                    list = JsonUtils.json2List(jsonArr.toString(), new TypeToken<List<AttenHistoryVo>>() {
                    }.getType());
                    int count = list.size();
                    // For example, 7 rows disables load-more and 10 rows enables it. A count above
                    // 10 leaves the current setting unchanged.
                    if (count < PAGE_SIZE) {
                        historyLv.setPullLoadEnable(false);
                    } else if (count == PAGE_SIZE) {
                        historyLv.setPullLoadEnable(true);
                    }
                    attenHistorys.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    historyLv.setPullLoadEnable(false);
                }
                // The empty-content background only appears when page 1 returned nothing. Every
                // other outcome clears the background.
                if (requested == 1 && Utils.listIsNullOrEmpty(attenHistorys)) {
                    historyLv.setBackgroundResource(R.drawable.no_content_bg);
                } else {
                    historyLv.setBackgroundResource(R.drawable.none);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // Load-more is switched off after any failure, so the user must pull to refresh to
                // try again.
                onLoad();
                historyLv.setPullLoadEnable(false);
                showToast(getString(R.string.netWork_error));
            }
        });
    }

    /**
     * Both stop calls are made because one helper serves both the refresh path and the load-more
     * path.
     */
    private void onLoad() {
        historyLv.stopRefresh();
        historyLv.stopLoadMore();
    }
}
