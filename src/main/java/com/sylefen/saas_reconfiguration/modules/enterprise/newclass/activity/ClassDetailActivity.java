/*
 * Shows one class's detail page. It fetches the data with HttpUtils.getClassDetailInfo and decodes
 * the reply into a ClassItemReturnInfoVo. From that it fills the unread badges for notices and
 * questions and rebuilds the course stage list shown in the expandable list. Pull-to-refresh
 * repeats the same fetch. The tiles open the introduction, notice, question and scan sign-in
 * screens, but only while the network is available. The flag fields record that the notice or
 * question screen has been opened, and from then on initViewData keeps that badge hidden.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SystemTools;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.commonUtils.zxing.activity.CaptureActivity;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.PullToRefreshView;
import com.sylefen.saas_reconfiguration.modules.enterprise.etputil.EtpUtil;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.CourseExpandableAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.ClassItemReturnInfoVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.ClassItemVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.CourseGroupVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.CouseGroupTitleVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.util.ClassUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ClassDetailActivity extends SchoActivity implements PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

    @BindView(id = R.id.class_detail_header)
    private NormalHeader class_detail_header;
    @BindView(id = R.id.ll_introduction_ll)
    private LinearLayout ll_introduction_ll;
    @BindView(id = R.id.ll_notice_ll)
    private RelativeLayout ll_notice_ll;
    @BindView(click = true, id = R.id.notice_num)
    private TextView tv_notice_num;
    @BindView(id = R.id.qa_num)
    private TextView tv_qa_num;
    @BindView(id = R.id.ll_question_ll)
    private RelativeLayout ll_question_ll;
    @BindView(id = R.id.ll_sign_ll)
    private LinearLayout ll_sign_ll;
    @BindView(id = R.id.course_exlistview)
    private ExpandableListView mExpandableListView;
    @BindView(id = R.id.class_course_refre)
    private PullToRefreshView mPullToRefreshView;
    private BroadcastReceiver br;
    private CourseExpandableAdapter courseExpandableAdapter;

    private String classid;
    /**
     * Set to 1 once the notice tile is tapped. While it is positive, initViewData hides the notice
     * badge instead of computing it.
     */
    public int flag = 0;
    /**
     * Same role as flag, but for the question badge.
     */
    public int flag2 = 0;
    /**
     * Both lists are handed to the adapter and changed in place by initViewData, never replaced,
     * so the adapter keeps seeing current data.
     */
    private List<CouseGroupTitleVo> couseGroupInfos = new ArrayList<CouseGroupTitleVo>();
    private List<CourseGroupVo> allCourseInfoList = new ArrayList<CourseGroupVo>();

    @Override
    public void setRootView() {
        setContentView(R.layout.act_class_detail);
    }

    @Override
    public void initData() {
        super.initData();
        classid = getIntent().getStringExtra("classid");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        class_detail_header.initView(R.drawable.form_back,
                getString(R.string.class_info),
                getString(R.string.class_statistical),
                false, new NormalHeader.HeaderListener() {

                    @Override
                    public void onLeftClick(View v) {
                        finish();

                    }

                    @Override
                    public void onRightClick(View v) {
                        if (!SystemTools.checkNetworkAvailable()) {
                            ViewInject.toast(getString(R.string.netWork_error));
                            return;
                        } else {
                            Intent intent = new Intent(ClassDetailActivity.this, ClassStatisticalActivity.class);
                            intent.putExtra("classid", classid);
                            startActivity(intent);
                        }
                    }
                });
        mPullToRefreshView.setEnableFoot(false);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // The adapter also receives the stored user id and org id read from SPUtils at
        // construction time.
        courseExpandableAdapter = new CourseExpandableAdapter(this, couseGroupInfos, allCourseInfoList, SPUtils.getString("userid"), SPUtils.getString("orgId"));

        mExpandableListView.setAdapter(courseExpandableAdapter);

        // Both HTTP callbacks dismiss this dialog, so it closes whether the request succeeds or
        // fails.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        getClassDetail();

        if (flag > 0) {
            tv_notice_num.setVisibility(View.GONE);
        }
        if (flag2 > 0) {
            tv_qa_num.setVisibility(View.GONE);
        }

        ll_sign_ll.setOnClickListener(this);
        ll_notice_ll.setOnClickListener(this);
        ll_question_ll.setOnClickListener(this);
        ll_introduction_ll.setOnClickListener(this);
    }


    private void getClassDetail() {
        HttpUtils.getClassDetailInfo(classid, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Success and failure both end the header refresh and keep the footer disabled,
                // since this page has no load-more.
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.setEnableFoot(false);
                JSONObject json = JsonUtils.getObject(t);
                ToastUtils.dismissProgressDialog();
                if (json != null) {
                    // The whole reply is passed through EtpUtil.decodeUtf8 before it is mapped
                    // onto ClassItemReturnInfoVo.
                    String result = EtpUtil.decodeUtf8(json.toString());
                    ClassItemReturnInfoVo classItemReturnInfo = JsonUtils.jsonToObject(result, ClassItemReturnInfoVo.class);
                    // When the server reports failure, its msg is shown and the current page
                    // content is left as it was.
                    if (classItemReturnInfo.flag) {
                        initViewData(classItemReturnInfo);
                    } else {
                        ViewInject.toast(classItemReturnInfo.msg);
                    }
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ToastUtils.dismissProgressDialog();
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.setEnableFoot(false);
                ViewInject.toast(getString(R.string.netWork_error));
            }
        });
    }

    private ClassItemVo mClassItem;

    private void initViewData(ClassItemReturnInfoVo classItemReturnInfo) {
        if (classItemReturnInfo.result != null) {
            mClassItem = classItemReturnInfo.result;
            if (mClassItem != null) {
                // The badge shows only the count above the number stored when the user last opened
                // notices. For example, 12 notices with 9 stored shows "3", and 9 or fewer
                // stored-or-more cases hide the badge with INVISIBLE so the layout keeps its
                // space.
                if (mClassItem.noticeCount > 0 && flag <= 0) {
                    int lastNum = ClassUtil.getNoticeNum(this, SPUtils.getString("userid"), classid);
                    if (mClassItem.noticeCount > lastNum) {
                        int newNum = mClassItem.noticeCount - lastNum;
                        tv_notice_num.setText(String.valueOf(newNum));
                        tv_notice_num.setVisibility(View.VISIBLE);
                    } else {
                        tv_notice_num.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tv_notice_num.setVisibility(View.INVISIBLE);
                }
                if (mClassItem.answerCount > 0 && flag2 <= 0) {
                    int lastNum = ClassUtil.getQuesitionNum(this, SPUtils.getString("userid"), classid);
                    if (mClassItem.answerCount > lastNum) {
                        int newNum = mClassItem.answerCount - lastNum;
                        tv_qa_num.setText(String.valueOf(newNum));
                        tv_qa_num.setVisibility(View.VISIBLE);
                    } else {
                        tv_qa_num.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tv_qa_num.setVisibility(View.INVISIBLE);
                }

                // The lists are rebuilt only when stages is non-null. Every stage gets a title
                // entry, but only stages whose courseItems is non-null are added to the course
                // list.
                if (mClassItem.stages != null) {
                    couseGroupInfos.clear();
                    allCourseInfoList.clear();
                    for (CourseGroupVo courseGroup : mClassItem.stages) {
                        CouseGroupTitleVo couseGroupInfo = new CouseGroupTitleVo();
                        couseGroupInfo.setCourseGroupTitle(courseGroup.courseStageName);
                        couseGroupInfo.setCourseItemsCount(courseGroup.courseItemsCount);
                        if(courseGroup.courseItems != null) {
                            allCourseInfoList.add(courseGroup);
                        }
                        couseGroupInfos.add(couseGroupInfo);
                    }
                    // The expand state is reset to the new group count before notifying, and then
                    // the first group is opened.
                    courseExpandableAdapter.initGroupExpandState(couseGroupInfos.size());
                    courseExpandableAdapter.notifyDataSetChanged();
                    mExpandableListView.expandGroup(0,true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Any tile tap is refused with a toast while the network is unavailable.
        if (!SystemTools.checkNetworkAvailable()) {
            ViewInject.toast(getString(R.string.netWork_error));
            return;
        } else {
            switch (view.getId()) {
                case R.id.ll_introduction_ll://班级概况
                    Intent tointroductionintent = new Intent(_context, ClassIntroductionActivity.class);
                    tointroductionintent.putExtra("classid", "" + classid);
                    startActivity(tointroductionintent);
                    break;
                case R.id.ll_notice_ll://通知
                    Intent aintent = new Intent(this, NotificationActivity.class);
                    aintent.putExtra("classId", classid);
                    // The current total is stored under the class id plus "_1" (questions use
                    // "_2") and passed on as totalNum. A later detail load then compares against
                    // this number when computing the badge.
                    if (mClassItem != null) {
                        aintent.putExtra("totalNum", mClassItem.noticeCount);
                        ClassUtil.set(this, SPUtils.getString("userid"), classid + "_1", mClassItem.noticeCount);
                    }
                    // Notices and questions both use request code 2. The scanner uses 1.
                    startActivityForResult(aintent, 2);
                    flag = 1;
                    tv_notice_num.setVisibility(View.GONE);
                    break;
                case R.id.ll_question_ll:
                    Intent cintent = new Intent(this, ClassQuestionActivity.class);
                    cintent.putExtra("classId", "" + classid);
                    if (mClassItem != null) {
                        cintent.putExtra("totalNum", mClassItem.answerCount);
                        ClassUtil.set(this, SPUtils.getString("userid"), classid + "_2", mClassItem.answerCount);
                    }
                    startActivityForResult(cintent, 2);
                    flag2 = 1;
                    tv_qa_num.setVisibility(View.GONE);
                    break;


                case R.id.ll_sign_ll:
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("classId", classid);
                    intent.putExtra("fromType", 2);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the scanner out of the back stack once the
                    // user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        getClassDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when one has been assigned.
        if (br != null) {
            unregisterReceiver(br);
        }
    }
}
