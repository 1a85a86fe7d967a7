/*
 * Pages through the members of one class in an XListView. Page 1 loads when the screen opens and
 * on every pull-to-refresh, and each load-more asks for the next page. The fields page and
 * students tie this together. load() sends the current page, and on success it clears the list
 * only for page 1 and appends otherwise. Load-more is turned on only after a full page of 20
 * arrives. onFinish stops both list indicators and dismisses the dialog, whichever action started
 * the request.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.StudentInfoAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.StudentInfoVo;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员: the members of the class of extra "ClassId", 20 a page; a member's row opens their
 * profile.
 */
public class StudentsListActivity extends SchoActivity {

    /**
     * Sent to the server as the page size and also used to judge whether more pages exist. A page
     * of exactly 20 enables load-more, and a shorter page disables it.
     */
    private static final int PAGE_SIZE = 20;

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.lv_students)
    private XListView listView;

    private final List<StudentInfoVo> students = new ArrayList<StudentInfoVo>();
    private StudentInfoAdapter adapter;
    private String classId;
    /**
     * 1-based number of the page to request. A refresh resets it, and a load-more increments it
     * before load() reads it.
     */
    private int page = 1;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_students_list);
    }

    @Override
    public void initData() {
        super.initData();
        classId = getIntent().getStringExtra("ClassId");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getString(R.string.class_students_title), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View v) {
                    }
                });
        adapter = new StudentInfoAdapter(this, students);
        listView.setAdapter(adapter);
        // Stays off until the first page shows whether a second one exists.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the success handler clear the list before adding
                // rows.
                page = 1;
                load();
            }

            @Override
            public void onLoadMore() {
                // For example, after a first page of 20 members the page becomes 2, and its rows
                // are appended below the first 20.
                page++;
                load();
            }
        });
        // The dialog is shown only for the first load, but onFinish dismisses it after every
        // request, which does nothing when no dialog is showing.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        load();
    }

    private void load() {
        HttpUtils.getClassStudents(classId, page, PAGE_SIZE, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                List<StudentInfoVo> list = JsonUtils.json2List(result.toString(),
                        new TypeToken<List<StudentInfoVo>>() {
                        }.getType());
                // Only the first page replaces the rows. Pages of 20 and then 7 give 27 rows.
                if (page == 1) {
                    students.clear();
                }
                students.addAll(list);
                adapter.notifyDataSetChanged();
                // Exactly 20 rows means another page may exist. When the total is a multiple of
                // 20, one more load-more returns an empty page and then turns load-more off.
                listView.setPullLoadEnable(list.size() == PAGE_SIZE);
                listView.setBackgroundResource(students.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                showToast(getString(R.string.netWork_error));
                // A later refresh that returns a full page turns load-more on again.
                listView.setPullLoadEnable(false);
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
                // Both indicators are stopped because either a refresh or a load-more may have
                // started the request.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }
}
