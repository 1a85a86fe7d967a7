/*
 * Shows one training class's details for the id passed in the launching intent, and lets the user
 * join it. initWidget builds a pull-to-refresh list whose rows are teachers. Its header holds
 * title, dates and description, and its footer holds counts, address, the image at getQcodeUrl and
 * a student-list button. Both stay hidden until data arrives. initData and each pull-to-refresh
 * call loadClassInfo, which hands the response to loadClassInfoSuccess to fill those views and
 * record joinstatus. onClick reads joinstatus, so the join button only sends a join request when
 * the status is STATE_NO_ATTEND.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.CornerUtil;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.MyFlowLayout;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.ClassIntroductionAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.TeacherVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.TrainingClassVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.util.ClassUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Fields marked with BindView are looked up by id from act_class_introduction; the header and
 * footer views are looked up by hand in initWidget from their own inflated layouts.
 */
public class ClassIntroductionActivity extends SchoActivity {

    @BindView(id = R.id.course_introduction_header)
    private NormalHeader course_introduction_header;

    @BindView(id = R.id.class_teacher_xlistview)
    private XListView class_teacher_xlistview;

    /**
     * Inflated in initWidget and added as the list header and footer; both stay INVISIBLE until a
     * non-null class is parsed.
     */
    private LinearLayout act_header;
    private LinearLayout act_foot;
    @BindView(id = R.id.teach_tags)
    private MyFlowLayout tagsFFlowlayout;// 培训目标

    @BindView(click = true, id = R.id.btn_join_class)
    private Button btn_join_class;
    @BindView(id = R.id.ll_join_class)
    private LinearLayout ll_join_class;

    private ClassIntroductionAdapter classIntroductionAdapter;

    /**
     * Read from the "classid" intent extra and reused by the info request, the join request and
     * the student list screen.
     */
    private String classid;
    private String classinfo;

    /**
     * Holds the most recent parsed class; it stays null until a request succeeds with a non-null
     * result.
     */
    private TrainingClassVo classintroduction;
    /**
     * The adapter is built on this same instance, so loadClassInfoSuccess must refill it with
     * clear and addAll rather than assign a new list, or the adapter would keep showing the old
     * rows.
     */
    private List<TeacherVo> teacherlist = new ArrayList<TeacherVo>();
    private TextView tv_course_title, course_start_time, course_end_time,
                     tv_class_introduction, tv_come_num, tv_total_num, tv_address;
    private Button btn_people_list;
    private ImageView iv_code;
    private LinearLayout ll_class_introduction, ll_teacher_introduction,ll_code_ll, ll_address;
    /**
     * Holds the join status from the last parsed class, 0 until one is parsed; onClick compares it
     * with the byte constants below, which widen to int.
     */
    private int joinstatus;
    private View view_class_introduction, view_teacher_introduction;

    /**
     * These values match the joinStatus numbers the server returns (0, 1, 2).
     */
    public static final byte STATE_NO_ATTEND = 0;
    public static final byte STATE_LOOK_ATTEND = 1;
    public static final byte STATE_ATTENDED = 2;

    public void setRootView() {
        setContentView(R.layout.act_class_introduction);

    }

    @Override
    public void initData() {
        super.initData();

        // A missing extra leaves classid null, and that null is passed on to both HTTP calls.
        classid = getIntent().getStringExtra("classid");
        // The dialog is closed in both the success and failure callbacks of loadClassInfo.
        ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));// 显示等待界面
        loadClassInfo();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        course_introduction_header.initView(R.drawable.form_back, getString(R.string.class_course_introduction), null, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

        });
        // A pull-down reloads the whole class; no dialog is shown here, but the callbacks still
        // call dismissProgressDialog.
        class_teacher_xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadClassInfo();

            }

            @Override
            public void onLoadMore() {
            }
        });
        classIntroductionAdapter = new ClassIntroductionAdapter(_context, teacherlist);
        class_teacher_xlistview.setAdapter(classIntroductionAdapter);
        // Only refresh is used, so onLoadMore is left empty.
        class_teacher_xlistview.setPullLoadEnable(false);// 设置上拉加载不可用

        // Inflated without a parent, so the list supplies the layout params when it is added as a
        // header.
        act_header = (LinearLayout) LinearLayout.inflate(_context, R.layout.act_class_introduction_header, null);

        tv_course_title = (TextView) act_header.findViewById(R.id.tv_course_title);

        course_start_time = (TextView) act_header.findViewById(R.id.course_start_time);
        course_end_time = (TextView) act_header.findViewById(R.id.course_end_time);
        tv_class_introduction = (TextView) act_header.findViewById(R.id.tv_class_introduction);

        ll_class_introduction = (LinearLayout) act_header.findViewById(R.id.ll_class_introduction);
        ll_teacher_introduction = (LinearLayout) act_header.findViewById(R.id.ll_teacher_introduction);

        view_class_introduction = act_header.findViewById(R.id.view_class_introduction);
        view_teacher_introduction = act_header.findViewById(R.id.view_teacher_introduction);

        // Both divider views take the current theme colour rather than a fixed one.
        view_class_introduction.setBackgroundColor(ThemeUtils.getThemeColor(_context));
        view_teacher_introduction.setBackgroundColor(ThemeUtils.getThemeColor(_context));

        // The false flag makes the header rows non-selectable, so taps on them give no list item
        // click.
        class_teacher_xlistview.addHeaderView(act_header, null, false);

        act_foot = (LinearLayout) LinearLayout.inflate(_context, R.layout.act_class_introductions_foot, null);
        tv_come_num = (TextView) act_foot.findViewById(R.id.tv_come_num);
        tv_total_num = (TextView) act_foot.findViewById(R.id.tv_total_num);
        btn_people_list = (Button) act_foot.findViewById(R.id.btn_people_list);
        iv_code = (ImageView) act_foot.findViewById(R.id.iv_code);
        // Clicks from the footer button go to this activity's onClick, where they are told apart
        // by view id.
        btn_people_list.setOnClickListener(this);

        tv_address = (TextView) act_foot.findViewById(R.id.tv_address);
        ll_address = (LinearLayout) act_foot.findViewById(R.id.ll_address);
        ll_code_ll = (LinearLayout) act_foot.findViewById(R.id.ll_code_ll);
        class_teacher_xlistview.addFooterView(act_foot);

        // Hidden at start so that empty views are not shown before the first load finishes.
        act_header.setVisibility(View.INVISIBLE);
        act_foot.setVisibility(View.INVISIBLE);

    }

    /**
     * 请求课程信息
     */
    private void loadClassInfo() {
        HttpUtils.getClassIntroduction(classid, new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                // Ends the refresh animation on success and on failure; otherwise the list would
                // stay in its refreshing state.
                onLoad();
                ToastUtils.dismissProgressDialog();
                loadClassInfoSuccess(str);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                onLoad();
                ToastUtils.dismissProgressDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * 请求数据返回成功
     * 
     * @param str
     */
    private void loadClassInfoSuccess(String str) {
        // If the body does not parse, or flag is false, the method returns with every view left as
        // it was.
        JSONObject json = JsonUtils.getObject(str);
        if (json == null) {
            return;
        }
        Boolean flag = json.optBoolean("flag");
        String result = json.optString("result");
        if (flag) {
            classintroduction = JsonUtils.jsonToObject(result, TrainingClassVo.class);
            // A successful response with no usable result hides header and footer again and shows
            // a toast.
            if (Utils.objectIsNull(classintroduction)) {
                act_header.setVisibility(View.INVISIBLE);
                act_foot.setVisibility(View.INVISIBLE);
                showToast("没有数据");
            } else {

                // 可能为空的控件的设置
                joinstatus = classintroduction.getJoinStatus();
                // Example: joinStatus 1 shows the button but makes it unclickable with the grey
                // drawable, and hides the people list. A status outside 0 to 2 leaves these views
                // unchanged.
                if (joinstatus == STATE_ATTENDED) {
                    btn_join_class.setVisibility(View.INVISIBLE);
                    ll_join_class.setVisibility(View.GONE);
                    ll_code_ll.setVisibility(View.VISIBLE);
                    btn_people_list.setVisibility(View.VISIBLE);
                    // The image is only requested when a URL is present; with no URL, iv_code
                    // keeps whatever the layout shows.
                    if (!Utils.isEmpty(classintroduction.getQcodeUrl())) {
                        ImageUtils.LoadImgWithErr(iv_code, classintroduction.getQcodeUrl(), R.drawable.default_img);
                    }

                } else if (joinstatus == STATE_NO_ATTEND) {
                    btn_join_class.setVisibility(View.VISIBLE);
                    ll_join_class.setVisibility(View.VISIBLE);
                    ll_code_ll.setVisibility(View.GONE);
                    btn_join_class.setClickable(true);
                    CornerUtil.setButtonColor(btn_join_class, _context);
                    btn_people_list.setVisibility(View.INVISIBLE);
                } else if (joinstatus == STATE_LOOK_ATTEND) {
                    btn_join_class.setVisibility(View.VISIBLE);
                    ll_join_class.setVisibility(View.VISIBLE);
                    ll_code_ll.setVisibility(View.GONE);
                    btn_join_class.setClickable(false);
                    btn_join_class.setBackgroundResource(R.drawable.btn_class_not_join);
                    btn_people_list.setVisibility(View.INVISIBLE);
                }
                act_header.setVisibility(View.VISIBLE);
                act_foot.setVisibility(View.VISIBLE);
                tv_course_title.setText(classintroduction.getClassName());
                course_start_time.setText(Utils.formatDate1(classintroduction.getStartTime()));
                course_end_time.setText(Utils.formatDate1(classintroduction.getEndTime()));
                if (Utils.isEmpty(classintroduction.getAddress())) {
                    ll_address.setVisibility(View.GONE);
                } else {
                    ll_address.setVisibility(View.VISIBLE);
                    // Example: with address "Room 5", the text is the class_have_class label, six
                    // spaces, then "Room 5".
                    String addressStr = getString(R.string.class_have_class) + "      " + classintroduction.getAddress();
                    tv_address.setText(addressStr);
                    tv_address.setTextSize(14);
                    tv_address.setTextColor(Color.parseColor("#333333"));
                }
                // An empty teacher list still clears the adapter, so rows from an earlier load do
                // not remain after a refresh.
                if (Utils.listIsNullOrEmpty(classintroduction.getTeacherList())) {
                    ll_teacher_introduction.setVisibility(View.GONE);
                    teacherlist.clear();
                    classIntroductionAdapter.notifyDataSetChanged();
                } else {
                    ll_teacher_introduction.setVisibility(View.VISIBLE);
                    List<TeacherVo> templist = classintroduction.getTeacherList();
                    teacherlist.clear();
                    teacherlist.addAll(templist);
                    classIntroductionAdapter.notifyDataSetChanged();
                }
                // 课程介绍
                if (Utils.isEmpty(classintroduction.getDescription())) {
                    ll_class_introduction.setVisibility(View.GONE);
                } else {
                    ll_class_introduction.setVisibility(View.VISIBLE);
                    tv_class_introduction.setText(classintroduction.getDescription());
                }

                // 到课人数
                tv_come_num.setText(classintroduction.getJoinedUserCount() + "");
                tv_total_num.setText(classintroduction.getUserCounts() + "");

            }

        }
    }

    /**
     * 参加该班级培训接口
     */
    private void attendClass() {
        // The dialog is closed in both callbacks, before any toast is shown.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));// 显示等待界面

        HttpUtils.getAttendClass(classid, new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                Intent mIntent;
                JSONObject json = JsonUtils.getObject(str);
                // Closed before parsing, so an unparsable body ends with no message and no state
                // change.
                ToastUtils.dismissProgressDialog();
                if (json != null) {
                    boolean flag = json.optBoolean("flag");
                    String msg = json.optString("msg");
                    if (flag) {
                        ViewInject.toast(msg);
                        // Changes only the button's look; the class info is not reloaded here.
                        setAttendBtnState(STATE_ATTENDED);
                        mIntent = new Intent();
                        // Two broadcasts go out in this order after a successful join: first
                        // ClassUtil.ACTION_FINISH, then ClassUtil.ACTION_FRESH.
                        mIntent.setAction(ClassUtil.ACTION_FINISH);
                        sendBroadcast(mIntent);
                        mIntent = new Intent();
                        mIntent.setAction(ClassUtil.ACTION_FRESH);
                        sendBroadcast(mIntent);
                    } else {
                        ViewInject.toast(msg);
                    }

                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ToastUtils.dismissProgressDialog();
                ViewInject.toast(getString(R.string.class_join_fail));

            }
        });

    }

    /**
     * 根据参加状态设置参加按钮
     * */
    private void setAttendBtnState(int attenState) {

        // Takes an int but compares it with the byte constants; any other value leaves the button
        // untouched. In every branch the label is class_join; only the background and enabled
        // state differ.
        if (attenState == STATE_NO_ATTEND) {
            btn_join_class.setText(getString(R.string.class_join));
            CornerUtil.setButtonColor(btn_join_class, _context);
        } else if (attenState == STATE_ATTENDED) {
            btn_join_class.setText(getString(R.string.class_join));
            btn_join_class.setBackgroundResource(R.drawable.btn_class_not_join);
            btn_join_class.setEnabled(false);
            btn_join_class.setClickable(false);

        } else if (attenState == STATE_LOOK_ATTEND) {
            btn_join_class.setText(getString(R.string.class_join));
            btn_join_class.setBackgroundResource(R.drawable.btn_class_not_join);
            btn_join_class.setEnabled(false);
            btn_join_class.setClickable(false);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;

        switch (v.getId()) {
        case R.id.btn_join_class:
            // Taps when joinstatus is STATE_ATTENDED or STATE_LOOK_ATTEND do nothing.
            if(joinstatus==STATE_NO_ATTEND){
                attendClass();//参加该培训
            }
            
            break;
        case R.id.btn_people_list:
            intent = new Intent(this,com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity.StudentsListActivity.class);
            // The key here is "ClassId", with a capital C and I, unlike the "classid" key this
            // activity reads.
            intent.putExtra("ClassId", classid);
            startActivity(intent);
            break;
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, even though load-more is turned off in
     * initWidget.
     */
    private void onLoad() {
        class_teacher_xlistview.stopRefresh();
        class_teacher_xlistview.stopLoadMore();

    }

}
