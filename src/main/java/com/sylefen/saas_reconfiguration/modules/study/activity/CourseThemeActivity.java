/*
 * Shows one course topic as a header (banner, name, description, teacher avatar) above an
 * expandable list of stages whose children open course pages. initWidget builds the views and then
 * calls loadThemeInfo, which requests the topic by the topicalId of the "topitem" intent extra.
 * loadThemeInfoSucceed validates the reply, fills the header and refills mDataList in place; the
 * adapter holds that same list. Pull-to-refresh reloads without auto-expanding. Tapping the avatar
 * fetches the teacher's details, stores them in SPUtils and opens TeacherDetailInfoActivity, which
 * works only after a topic load has succeeded.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.PullToRefreshView;
import com.sylefen.saas_reconfiguration.modules.course.activity.CourseInfoActivity;
import com.sylefen.saas_reconfiguration.modules.famousteacher.activity.TeacherDetailInfoActivity;
import com.sylefen.saas_reconfiguration.modules.study.adapter.CourseThemeAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewStageVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalDetailVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 学习 - 课程专题页界面
 */
public class CourseThemeActivity extends SchoActivity {
    @BindView(id = R.id.prv_refresh)
    private PullToRefreshView mPullToRefreshView;
    @BindView(id = R.id.elv_data)
    private ExpandableListView mElvData;

    /**
     * Shared by reference with mAdapter. It is cleared and refilled in place, never reassigned, so
     * the adapter sees each reload.
     */
    private ArrayList<NewStageVo> mDataList = new ArrayList<>();
    private NewTopicalVo mNewTopicVo;
    /**
     * Stays null until the first successful load. Until then, avatar taps do nothing.
     */
    private NewTopicalDetailVo mNewTopicalDetailVo;

    private CourseThemeAdapter mAdapter;

    private LinearLayout mHeadView;
    private ImageView mIvBack;
    private ImageView mIvBanner;
    private TextView mTvCourseName;
    private TextView mTvCourseDesc;
    private LinearLayout mLlAvatar;
    private ImageView mIvAvatar;
    private TextView mTvName;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_course_theme);
    }

    @Override
    public void initWidget() {
        // initView must run first because loadThemeInfo reads mNewTopicVo and the load callbacks
        // use the header and adapter created there.
        initView();
        loadThemeInfo(true);
    }

    private void initView() {

        // loadThemeInfo dereferences this extra without a null check, so the activity must be
        // started with "topitem" set.
        mNewTopicVo = (NewTopicalVo) getIntent().getSerializableExtra("topitem");

        View headerView = LayoutInflater.from(this).inflate(R.layout.act_course_theme_header, null);
        mHeadView = (LinearLayout) headerView.findViewById(R.id.ll_header);
        mIvBack = (ImageView) headerView.findViewById(R.id.iv_back);
        mIvBanner = (ImageView) headerView.findViewById(R.id.iv_banner);
        mTvCourseName = (TextView) headerView.findViewById(R.id.tv_course_name);
        mTvCourseDesc = (TextView) headerView.findViewById(R.id.tv_course_desc);
        mLlAvatar = (LinearLayout) headerView.findViewById(R.id.ll_avatar);
        mIvAvatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        mTvName = (TextView) headerView.findViewById(R.id.tv_name);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnHeaderView(v);
            }
        };

        mIvBack.setOnClickListener(clickListener);
        mLlAvatar.setOnClickListener(clickListener);

        // Added as non-selectable, so taps on the header are not reported as list item clicks. The
        // back button and avatar carry their own listeners.
        mElvData.addHeaderView(headerView, null, false);

        mAdapter = new CourseThemeAdapter(this, mDataList);
        mElvData.setAdapter(mAdapter);

        mElvData.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(CourseThemeActivity.this, CourseInfoActivity.class);
                // The course id arrives as a String and is parsed to a long; "105" becomes 105L,
                // and a non-numeric id throws NumberFormatException.
                intent.putExtra("courseid", Long.parseLong(mAdapter.getChild(groupPosition, childPosition).getCourseId()));
                intent.putExtra("flag", "themecourse");
                startActivity(intent);
                return true;
            }
        });
        // Toggles the group without animation and returns true to consume the click, so the list's
        // default toggle does not also run.
        mElvData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadThemeInfo(false);
            }
        });
        // The footer is disabled because one request returns the whole topic, so there is nothing
        // more to page in.
        mPullToRefreshView.setEnableFoot(false);
    }

    private void clickOnHeaderView(View view) {
        // Identity comparison against the header views, since one listener serves both.
        if (view == mIvBack) {
            finish();
        } else if (view == mLlAvatar) {
            if (null != mNewTopicalDetailVo) {
                // This progress dialog is dismissed either in onFailure or at the start of
                // jumpToTeacherDetailActivity. The callback has no onFinish.
                ToastUtils.showProgressDialog(CourseThemeActivity.this, getString(R.string.loading_tips));
                HttpUtils.getFamousTeacherDetail("" + mNewTopicalDetailVo.getTeacherId(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        jumpToTeacherDetailActivity(t);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        ToastUtils.dismissProgressDialog();
                        showToast(getString(R.string.netWork_error));
                    }
                });
            }
        }
    }

    /**
     * Checks the reply in order: an empty body, unparseable JSON, a false "flag" (shows
     * "errorMsg") and an empty "result" each end in a toast. Otherwise the raw result string is
     * stored under "teainfo" and TeacherDetailInfoActivity is started with no extras.
     */
    private void jumpToTeacherDetailActivity(String data) {
        ToastUtils.dismissProgressDialog();
        if (StringUtils.isEmpty(data)) {
            showToast(getString(R.string.getData_error));
        } else {
            JSONObject jsonData = JsonUtils.getObject(data);
            if (null == jsonData) {
                showToast(getString(R.string.getData_error));
            } else {
                boolean success = jsonData.optBoolean("flag");
                if (!success) {
                    showToast(jsonData.optString("errorMsg"));
                } else {
                    String result = jsonData.optString("result");
                    if (Utils.isEmpty(result)) {
                        showToast(getString(R.string.loading_dataNull));
                    } else {
                        SPUtils.setValue("teainfo", result);
                        startActivity(new Intent(this, TeacherDetailInfoActivity.class));
                    }
                }
            }
        }
    }

    /**
     * Called with true from initWidget and with false from pull-to-refresh. onFinish closes both
     * the refresh header and the progress dialog whichever way the request ends.
     */
    private void loadThemeInfo(final boolean autoExpendFirstGroup) {
        ToastUtils.showProgressDialog(CourseThemeActivity.this, getString(R.string.xlistview_header_hint_loading));
        HttpUtils.getThemeInfo("" + mNewTopicVo.getTopicalId(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                loadThemeInfoSucceed(t, autoExpendFirstGroup);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                showToast(getString(R.string.netWork_error));
                // On a network failure the header is hidden so an empty banner is not shown above
                // an empty list.
                mHeadView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                mPullToRefreshView.onHeaderRefreshComplete();
                ToastUtils.dismissProgressDialog();
            }
        });
    }

    private void loadThemeInfoSucceed(String data, boolean autoExpendFirstGroup) {
        // Uses the same validation chain as jumpToTeacherDetailActivity, and every failure branch
        // hides the header.
        if (StringUtils.isEmpty(data)) {
            mHeadView.setVisibility(View.GONE);
            showToast(getString(R.string.getData_error));
        } else {
            JSONObject jsonData = JsonUtils.getObject(data);
            if (null == jsonData) {
                mHeadView.setVisibility(View.GONE);
                showToast(getString(R.string.getData_error));
            } else {
                boolean success = jsonData.optBoolean("flag");
                if (!success) {
                    mHeadView.setVisibility(View.GONE);
                    showToast(jsonData.optString("errorMsg"));
                } else {
                    String result = jsonData.optString("result");
                    if (Utils.isEmpty(result)) {
                        mHeadView.setVisibility(View.GONE);
                        showToast(getString(R.string.loading_dataNull));
                    } else {
                        mHeadView.setVisibility(View.VISIBLE);
                        // This assignment also turns on the avatar click handler, which checks
                        // this field for null.
                        mNewTopicalDetailVo = JsonUtils.jsonToObject(result, NewTopicalDetailVo.class);

                        String strCourseName = mNewTopicalDetailVo.getTopicalName();
                        String strCourseDesc = mNewTopicalDetailVo.getDescription();
                        String strName = mNewTopicalDetailVo.getTeacherName();

                        ImageUtils.LoadImg(mIvBanner, mNewTopicalDetailVo.getDetailIconUrl());
                        // Each header text is shown only when non-empty. An empty teacher name
                        // hides the whole avatar block, which also removes the only way to reach
                        // the teacher page.
                        if (TextUtils.isEmpty(strCourseName)) {
                            mTvCourseName.setVisibility(View.GONE);
                        } else {
                            mTvCourseName.setText(strCourseName);
                            mTvCourseName.setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(strCourseDesc)) {
                            mTvCourseDesc.setVisibility(View.GONE);
                        } else {
                            mTvCourseDesc.setText(strCourseDesc);
                            mTvCourseDesc.setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(strName)) {
                            mLlAvatar.setVisibility(View.GONE);
                        } else {
                            mTvName.setText(strName);
                            ImageUtils.LoadImgWithErr(mIvAvatar, mNewTopicalDetailVo.getTeacherHead(), R.drawable.acq_teacher);
                            mLlAvatar.setVisibility(View.VISIBLE);
                        }

                        ArrayList<NewStageVo> dataVoList = mNewTopicalDetailVo.getStageLs();
                        // Refilled in place rather than replaced so the adapter, which holds this
                        // list object, sees the change on notifyDataSetChanged.
                        mDataList.clear();
                        mDataList.addAll(dataVoList);
                        mAdapter.notifyDataSetChanged();
                        // Group 0 is expanded only on the first load and only when at least one
                        // stage came back, since an empty list has no group 0.
                        if (autoExpendFirstGroup && !dataVoList.isEmpty()) {
                            mElvData.expandGroup(0, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds the visible rows whenever the activity returns to the foreground. The null check
        // covers a resume before initView has created the adapter.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
