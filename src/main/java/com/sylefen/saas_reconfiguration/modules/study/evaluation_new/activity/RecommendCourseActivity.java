/*
 * Lists recommended courses for the id given in the Intent extra id, fetched page by page through
 * HttpUtils.getQueryCpCpqUserAdvise. Pull-to-refresh sets page to 1 and load-more increments it,
 * and both then call getRecommendCourse. Its callback clears list for page 1, appends the parsed
 * items and notifies the CourseAdapter that shares list. Further loading stays enabled only while
 * full pages come back.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity;

import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.course.adapter.CourseAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 推荐课程
 */

public class RecommendCourseActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.recommend_list)
    private XListView mXListView;
    private CourseAdapter adapter;
    private ArrayList<CourseItemBean> list = new ArrayList<>();
    /**
     * One-based page index, changed by the list listeners before each request and read again by
     * the callback when the response arrives.
     */
    private int page = 1;
    private int pageSize = 5;
    private long id;


    @Override
    public void setRootView() {
        setContentView(R.layout.act_evaluation_recommend_course);
    }

    @Override
    public void initData() {
        super.initData();
        // Becomes 0 when the extra is absent; it is sent to the server as its decimal string.
        id = getIntent().getLongExtra("id", 0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        header.initView(R.drawable.form_back, getString(R.string.study_recomment_title), null, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View view) {
                RecommendCourseActivity.this.finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
        // page is an int passed by value, so the adapter receives 1 and does not see later page
        // changes.
        adapter = new CourseAdapter(this, list, page);
        mXListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getRecommendCourse();
            }

            @Override
            public void onLoadMore() {
                page++;
                getRecommendCourse();
            }
        });
        getRecommendCourse();

    }

    private void getRecommendCourse() {
        CommonCallback callBack = new CommonCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                super.onSuccess(result);
                // Page 1 replaces the list instead of appending, so a refresh does not stack old
                // rows under new ones.
                if (page == 1) {
                    list.clear();
                }
                List<CourseItemBean> alist = JsonUtils.json2List(result.toString(), CourseItemBean[].class);
                // With pageSize 5, a reply of 5 items keeps load-more on and a reply of 3 turns it
                // off; if the last page holds exactly 5, the next request returns 0 items and
                // turns it off at that point.
                mXListView.setPullLoadEnable(alist.size() < pageSize ? false : true);
                list.addAll(alist);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoad();
                // The empty-content background appears only when page 1 left list empty; any other
                // outcome removes it.
                if (page == 1 && Utils.listIsNullOrEmpty(list)) {
                    mXListView.setBackgroundResource(R.drawable.no_content_bg);
                } else {
                    mXListView.setBackgroundResource(R.drawable.none);
                }

            }

            @Override
            public void onError(int errorNo, String strMsg) {
                super.onError(errorNo, strMsg);
                // Switching load-more off stops the list from asking for further pages after a
                // failed request.
                mXListView.setPullLoadEnable(false);
                ViewInject.toast(_context, strMsg);
            }


        };
        HttpUtils.getQueryCpCpqUserAdvise(id + "", page, pageSize, callBack);
    }

    /**
     * Stops both indicators, because the callback does not track whether a refresh or a load-more
     * started the request.
     */
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null until initView has run; once it exists, rows are redrawn each time
        // the screen returns to the front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
