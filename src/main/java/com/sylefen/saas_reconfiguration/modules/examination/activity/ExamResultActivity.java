/*
 * Shows the outcome of one exam: the score, pass or fail art, the time used, and whether an
 * analysis button is offered. initData reads the intent extras first. If a serialized
 * ExamActivityBean was passed in, it builds the screen from that bean plus the passed score and
 * time. Otherwise it fetches the results from the server, and any failure opens a dialog whose
 * only button closes the screen. When fromWhere is 4 it also asks the server for a raffle and, if
 * one is returned, shows a shaking icon that opens a RaffleWindow.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.CornerUtil;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityInfoVo;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.enterprise.activity.TaskAndClassDetailActivity;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamActivityBean;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamResultVo;
import com.sylefen.saas_reconfiguration.modules.raffle.pop.RaffleWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * The ids, titles and states read by getParamster are kept in fields so widgetClick can forward
 * them to the analysis screen or the retake screen.
 */
public class ExamResultActivity extends SchoActivity implements View.OnClickListener {

    @BindView(id = R.id.rl_exam_result)
    private RelativeLayout rl_exam_result;
    @BindView(id = R.id.exam_result_image1)
    private ImageView iv_exam_state;
    @BindView(id = R.id.exam_result_score)
    private TextView tv_score;
    @BindView(id = R.id.exam_result_used_time)
    private TextView tv_time;

    @BindView(id = R.id.normal_head)
    NormalHeader header;//标题
    /**
     * Shown instead of the result panel when the exam's analysis flag is 1; score and time text
     * are still filled in.
     */
    @BindView(id = R.id.no_answer_bg)
    private ImageView noAnserBg;

    //btn
    @BindView(id = R.id.btn_result, click = true)
    private Button btnAnalysis;//结果分析
    @BindView(id = R.id.btn_restart, click = true)
    private Button btnRestart;//重新考试

    private long examId;
    private int examType;
    private String examTitle;
    /**
     * Used only on the local path, when examDetail was passed in; a missing extra gives 0.
     */
    int userScore;
    /**
     * Seconds; setTime splits this into minutes and seconds.
     */
    int usedTime;
    /**
     * A value of 4 triggers the raffle check in initData; the value is also forwarded unchanged on
     * retake.
     */
    private int fromwhere;//判断是从哪里过来
    private long taskItemId;//班级任务id
    /**
     * Read from the intent, but the retake intent sends 0 instead of this value.
     */
    private int taskState;//进入考试是任务状态
    private long courseItemId;
    private int classState;
    private int activitiesStatus;
    /**
     * When non-null, the server is not queried and pass or fail is decided locally against its
     * pass score.
     */
    ExamActivityBean examDetail;//从上一页传递下来的

    private String enterObjType;//进入考试的对象类型
    private String enterObjId;//进入考试对象的Id
    /**
     * Read from the extra "activityId_gqbt"; used as the raffle lookup id and forwarded to both
     * follow-up screens.
     */
    private String activitiesId;


    @BindView(id = R.id.iv_raffle_icon)
    private View mRaffleIcon;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_exam_result);
    }

    @Override
    public void initData() {
        // getParamster must run before the branch below, because examDetail is only set from the
        // intent there.
        super.initData();
        getParamster();
        if (examDetail == null) {
            getResult();
        } else {
            setData(null);
        }
        // The raffle check runs on both result paths and does not wait for the result request.
        if (fromwhere == 4) {
            checkRaffleActivity();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Only the left action does anything; it closes the screen.
        header.initView(R.drawable.form_back, getString(R.string.classmanager_examResult_title), 0, new NormalHeader.HeaderListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

        });

        btnRestart.setOnClickListener(this);
    }

    private void getParamster() {
        // Missing extras fall back to -1 for ids and states, null for strings, and 0 for score and
        // time.
        examType = getIntent().getIntExtra("type", -1);
        examId = getIntent().getLongExtra("id", -1);
        examTitle = getIntent().getStringExtra("examTitle");
        fromwhere = getIntent().getIntExtra("fromWhere", -1);
        examDetail = (ExamActivityBean) getIntent().getSerializableExtra("ExamActivityBean");
        userScore = getIntent().getIntExtra("userScore", 0);
        usedTime = getIntent().getIntExtra("usedTime", 0);
        taskState = getIntent().getIntExtra("taskState", -1);
        taskItemId = getIntent().getLongExtra("taskItemId", -1);
        classState = getIntent().getIntExtra("classState", -1);
        courseItemId = getIntent().getLongExtra("courseItemId", -1);
        activitiesStatus = getIntent().getIntExtra("activitiesStatus", -1);
        enterObjType = getIntent().getStringExtra("enterObjType");
        enterObjId = getIntent().getStringExtra("enterObjId");
        activitiesId = getIntent().getStringExtra("activityId_gqbt");

    }

    private void initView() {

    }

    boolean flag = false;

    private void getResult() {
        // The progress dialog is dismissed either just before setData on the success path or
        // inside showBack on every other path.
        ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
        HttpUtils.getExamResult(examId, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray t, String strMsg) {
                super.onSuccess(t, strMsg);

                // The response is a JSON array of results and only the last element is used; with
                // 3 entries, index 2 is parsed.
                if (t.length() > 0) {
                    try {
                        ExamResultVo resultBean = JsonUtils.jsonToObject(t.get(t.length() - 1).toString(), ExamResultVo.class);
                        // Only state 2 counts as a finished result; any other state shows the
                        // "result is being analysed" dialog and closes the screen.
                        if (resultBean.getState() == 2) {
                            ToastUtils.dismissProgressDialog();
                            setData(resultBean);
                        } else {
                            showBack();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        showBack();
                    }
                } else {
                    showBack();
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                super.onError(errorNo, strMsg);
                showBack();
            }
        });
    }

    /**
     * A null bean means the values come from examDetail and the intent fields, so examDetail must
     * be non-null in that case. Both branches lay out the screen the same way, but the server
     * branch takes pass or fail from isPassed.
     */
    private void setData(ExamResultVo bean) {
        CornerUtil.setButtonColor(btnAnalysis, this);
        long score;
        boolean passed;
        if (bean != null) {
            score = bean.getScore();
            passed = bean.isPassed();
            tv_score.setText("" + score);
            // Flag 1 hides the score panel behind the no-answer image; only flag 2 can reveal the
            // analysis button.
            if (bean.getAnalFlag() == 1) {//1:不可解析 2:可以解析
                //修改参加考试的显示
                noAnserBg.setVisibility(View.VISIBLE);
                rl_exam_result.setVisibility(View.GONE);
            } else {
                noAnserBg.setVisibility(View.GONE);
                rl_exam_result.setVisibility(View.VISIBLE);
                if (passed) {
                    iv_exam_state.setImageResource(R.drawable.exam_result_good);
                    rl_exam_result.setBackgroundResource(R.drawable.pass_exam_result_bg);
                } else {
                    iv_exam_state.setImageResource(R.drawable.exam_result_bad);
                    rl_exam_result.setBackgroundResource(R.drawable.unpass_exam_result_bg);
                }
            }
            setTime(bean.getUsedTime());
            // This only ever makes the button visible and never hides it. Symbol 1 with score 80
            // and analScore 60 shows it; symbol 2 with score 50 and analScore 60 shows it. A score
            // equal to analScore qualifies under both symbols.
            if (bean.getAnalFlag() == 2)
                switch (bean.getAnalSymbol()) { //解析的条件:1 及格以上可解析，2不及格可解析
                    case 1:
                        if (bean.getScore() >= bean.getAnalScore()) {
                            btnAnalysis.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (bean.getScore() <= bean.getAnalScore()) {
                            btnAnalysis.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
        } else {
            score = userScore;
            tv_score.setText("" + score);
            if (examDetail.getAnalFlag() == 1) {//1:不可解析 2:可以解析
                //修改参加考试的显示
                noAnserBg.setVisibility(View.VISIBLE);
                rl_exam_result.setVisibility(View.GONE);
            } else {
                noAnserBg.setVisibility(View.GONE);
                rl_exam_result.setVisibility(View.VISIBLE);
                // Pass is judged locally; a score of 59 against a pass score of 60 gets the bad
                // image and the unpass background.
                if (score >= examDetail.getPassScore()) {
                    iv_exam_state.setImageResource(R.drawable.exam_result_good);
                    rl_exam_result.setBackgroundResource(R.drawable.pass_exam_result_bg);
                } else {
                    iv_exam_state.setImageResource(R.drawable.exam_result_bad);
                    rl_exam_result.setBackgroundResource(R.drawable.unpass_exam_result_bg);
                }
            }
            setTime(usedTime);
            if (examDetail.getAnalFlag() == 2)
                switch (examDetail.getAnalSymbol()) { //解析的条件:1 及格以上可解析，2不及格可解析
                    case 1:
                        if (score >= examDetail.getAnalScore()) {
                            btnAnalysis.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (score <= examDetail.getAnalScore())
                            btnAnalysis.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

        }

    }

    /**
     * The analysis button opens the analysis screen only for exam types 2 and 3; for other types
     * the click does nothing.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_result:
                //开始解析,只有考试类型2和3可以进行解析
                if (examType == 3 || examType == 2) {
                    Intent intent = new Intent(ExamResultActivity.this, ExamAnalysisActivity.class);
                    intent.putExtra("name", examTitle);
                    intent.putExtra("id", examId);
                    intent.putExtra("enterObjType",enterObjType);
                    intent.putExtra("enterObjId",enterObjId);
                    intent.putExtra("activityId_gqbt",activitiesId);
                    startActivity(intent);
                }
                break;
            case R.id.btn_restart://重新考试
                //跳转回启动页
                Intent intent_restart = new Intent(this, TaskAndClassDetailActivity.class);
                // With CLEAR_TOP, an existing TaskAndClassDetailActivity in the back stack is
                // reused and the screens above it are removed, and this screen then finishes
                // itself.
                intent_restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_restart.putExtra("objId", examId);
                intent_restart.putExtra("examType",examType);
                intent_restart.putExtra("examTitle", examTitle);
                intent_restart.putExtra("fromWhere", fromwhere);
                // Task, class and activity states are reset to 0 rather than forwarding the values
                // received.
                intent_restart.putExtra("taskState", 0);
                intent_restart.putExtra("taskItemId", taskItemId);
                intent_restart.putExtra("courseItemId", courseItemId);
                intent_restart.putExtra("classState", 0);
                intent_restart.putExtra("activitiesStatus", 0);
                intent_restart.putExtra("enterObjType",enterObjType);
                intent_restart.putExtra("enterObjId",enterObjId);
                intent_restart.putExtra("activityId_gqbt",activitiesId);
                startActivity(intent_restart);
                finish();
                break;
        }
    }

    /**
     * 检查抽奖活动
     */
    private void checkRaffleActivity() {
        // The same source type "HD" is passed to RaffleWindow when the icon is tapped.
        String sourceType = "HD";
        HttpUtils.getRaffleForAction(activitiesId, sourceType, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                checkRaffleActivitySucceed(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * 检查抽奖活动成功
     */
    private void checkRaffleActivitySucceed(String data) {
        // The icon is only wired up when all of these hold: a non-empty body, a parsable JSON
        // object, flag true, a non-empty result, and a non-null ActivityInfoVo. If any check
        // fails, nothing changes.
        if (!StringUtils.isEmpty(data)) {
            JSONObject jsonData = JsonUtils.getObject(data);
            if (jsonData != null) {
                boolean success = jsonData.optBoolean("flag");
                if (success) {
                    String result = jsonData.optString("result");
                    if (!Utils.isEmpty(result)) {
                        final ActivityInfoVo activityInfoVo = JsonUtils.jsonToObject(result, ActivityInfoVo.class);
                        if (activityInfoVo != null) {
                            // A tap hides the icon before opening the window. When the raffle
                            // finishes, the shake animation is cleared and the icon stays hidden.
                            mRaffleIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mRaffleIcon.setVisibility(View.GONE);
                                    new RaffleWindow(ExamResultActivity.this, mRaffleIcon.getRootView(), activityInfoVo, activitiesId, "HD", new RaffleWindow.RaffleActionListener() {
                                        @Override
                                        public void onRaffleFinished() {
                                            mRaffleIcon.clearAnimation();
                                            mRaffleIcon.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                            mRaffleIcon.setVisibility(View.VISIBLE);
                            // 设置抽奖图标动画
                            final Animation shake = AnimationUtils.loadAnimation(this, R.anim.raffle_icon_shake);
                            // The animation is loaded from the raffle_icon_shake resource and
                            // starts as soon as the icon is made visible.
                            mRaffleIcon.startAnimation(shake);
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer division and remainder split the seconds: 125 gives 2 minutes 5 seconds, 60 gives 1
     * minute 0 seconds, and 45 shows seconds only because minute is 0.
     */
    public void setTime(int usedTime) {
        int minute = usedTime / 60;
        int second = usedTime % 60;
        if (minute > 0) {
            tv_time.setText(getString(R.string.exam_result_used_time) + minute + getString(R.string.classmanager_examResult_minute) + second + getString(R.string.classmanager_examResult_second));
        } else {
            tv_time.setText(getString(R.string.exam_result_used_time) + second + getString(R.string.classmanager_examResult_second));
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Its OK button is the only exit,
     * and it closes both the dialog and this activity.
     */
    public void showBack() {
        ToastUtils.dismissProgressDialog();
        final SchoDialog sd = new SchoDialog(_context, 1, "提示", "结果分析中...\n稍后再来", "知道了", "");
        sd.setCancelable(false);
        sd.setCanceledOnTouchOutside(false);
        sd.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sd.dismiss();
                ExamResultActivity.this.finish();
            }
        });
        sd.show();
    }
}
