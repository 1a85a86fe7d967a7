/*
 * Searches courses by a typed keyword and lists them ten per page; started with pick_mode, the
 * same screen works as a course picker. search validates the box, stores keyword and resets page.
 * load makes the request, and refresh and load-more go straight to load, which does nothing until
 * a keyword has been searched. The adapter is built in initData from pickMode and the courses
 * already checked. The done button wraps the adapter's checked list in a new CoursePickUtilsVo and
 * returns it with RESULT_OK.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.circle.bean.CoursePickUtilsVo;
import com.sylefen.saas_reconfiguration.modules.course.adapter.CourseAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程搜索: courses whose title holds the keyword, paged; a tap opens the course. With "pick_mode"
 * the rows are checked instead (starting from the courses of "pick_course_vo"), and 确定 hands
 * the checked courses back under "pick_course_vo".
 */
public class StudySearchActivity extends SchoActivity {

    /**
     * Also handed to CourseAdapter, besides being the request size and the full-page test.
     */
    private static final int PAGE_SIZE = 10;

    @BindView(id = R.id.ll_header)
    private View mLlHeader;
    @BindView(id = R.id.et_keyword)
    private EditText mEtKeyword;
    @BindView(id = R.id.btn_search, click = true)
    private View mBtnSearch;
    @BindView(id = R.id.iv_back, click = true)
    private View mIvBack;
    @BindView(id = R.id.btn_pick_done, click = true)
    private View mBtnPickDone;
    @BindView(id = R.id.lv_data)
    private XListView mLvData;

    private final ArrayList<CourseItemBean> mList = new ArrayList<CourseItemBean>();
    private CourseAdapter mAdapter;
    private boolean pickMode;
    /**
     * The last searched text, not the live box; refresh and load-more reuse it. It is null until
     * the first valid search.
     */
    private String keyword;
    /**
     * One-based; fail steps it back after an error so a retry asks for the same page.
     */
    private int page = 1;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_study_search);
    }

    @Override
    public void initData() {
        super.initData();
        pickMode = getIntent().getBooleanExtra("pick_mode", false);
        // Null when the extra is absent, and then the adapter gets null instead of a checked list.
        CoursePickUtilsVo picked = (CoursePickUtilsVo) getIntent().getSerializableExtra("pick_course_vo");
        // Built here because initWidget hands mAdapter to the list and needs it to exist already.
        mAdapter = new CourseAdapter(this, mList, PAGE_SIZE, pickMode,
                picked == null ? null : picked.getCheckedCourseList());
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Uses the theme's background drawable when there is one, and otherwise its plain colour.
        if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
            mLlHeader.setBackgroundDrawable(ThemeUtils.getThemeBackground(_context));
        } else {
            mLlHeader.setBackgroundColor(ThemeUtils.getThemeColor(_context));
        }
        // The done button is visible only in pick mode, so outside it there is no path that
        // returns a result.
        mBtnPickDone.setVisibility(pickMode ? View.VISIBLE : View.GONE);
        mLvData.setAdapter(mAdapter);
        mLvData.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Before any search, this reaches load's keyword guard, which only stops the
                // refresh indicator.
                page = 1;
                load();
            }

            @Override
            public void onLoadMore() {
                page++;
                load();
            }
        });
        // The keyboard's search action does the same as the search button, empty-input check
        // included.
        ImeUtils.setSearchAction(mEtKeyword, new ImeUtils.ImeActionListener() {
            @Override
            public void onAction() {
                search();
            }
        });
        Utils.showKeyboard(mEtKeyword);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_search:
                search();
                break;
            case R.id.btn_pick_done:
                // Returns whatever the adapter holds as checked at this moment, including the
                // courses passed in at the start unless they were unchecked.
                setResult(RESULT_OK, new Intent().putExtra("pick_course_vo",
                        new CoursePickUtilsVo(mAdapter.getCheckedCourseList())));
                finish();
                break;
            default:
                break;
        }
    }

    private void search() {
        String text = mEtKeyword.getText().toString().trim();
        // Empty or whitespace-only input gives a prompt toast and no request; the previous results
        // and keyword stay.
        if (text.isEmpty()) {
            ToastUtils.showToast(_context, getString(R.string.study_studyMap_search));
            return;
        }
        Utils.hideKeyboard(mEtKeyword);
        // Saved only after validation, so later edits to the box do not affect refresh or
        // load-more until search runs again.
        keyword = text;
        page = 1;
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        load();
    }

    private void load() {
        // Reached by a pull-down before any search. It stops only the refresh indicator and makes
        // no request.
        if (keyword == null) {
            mLvData.stopRefresh();
            return;
        }
        // Captured so the reply is merged by the page it asked for, even if page changes before it
        // arrives.
        final int asked = page;
        HttpUtils.searchCourse(keyword, asked, PAGE_SIZE, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                List<CourseItemBean> items = JsonUtils.json2List(result.toString(), CourseItemBean[].class);
                // Only a page-1 reply clears, so a new keyword replaces the old results instead of
                // mixing with them.
                if (asked == 1) {
                    mList.clear();
                }
                mList.addAll(items);
                mAdapter.notifyDataSetChanged();
                // 10 rows keep load-more on and fewer turn it off; an exact last page of 10 costs
                // one more empty request.
                mLvData.setPullLoadEnable(items.size() == PAGE_SIZE);
            }

            @Override
            public void onError(int code, String msg) {
                fail(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                fail(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
                mLvData.stopRefresh();
                mLvData.stopLoadMore();
                // Decided after every request, success or not, from the list as it now stands.
                mLvData.setBackgroundResource(mList.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }
        });
    }

    private void fail(String msg) {
        // Undoes the failed page step so the next load-more retries it. For example, a failed page
        // 3 leaves page 2, and the next load-more asks for 3 again; page never drops below 1.
        if (page > 1) {
            page--;
        }
        // Load-more stays off after any failure until a later reply brings a full page.
        mLvData.setPullLoadEnable(false);
        showToast(msg);
    }
}
