/*
 * Runs one exam session on a single screen: it reads the launch extras and any locally cached
 * answers, downloads the paper, then shows one question at a time with Previous and Next
 * navigation. Answers gather in submitList, indexed by question position; dbCache and the local
 * database hold the same answers keyed by question id, so a reopened exam restores them. Next
 * calls dbsave, which validates and persists the answer. On the last question the whole list is
 * submitted, then finishTask reports completion according to fromWhere, and toResult opens a
 * result screen and clears the cache. refreshData needs questionList and submitList, which the
 * handler's SUCCESS branch builds only after the paper has loaded.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.EventPostUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.LiteDBUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SystemTools;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.activitys.utils.ActivityUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.Dialog.SchoProgress;
import com.sylefen.saas_reconfiguration.modules.base.view.MyFlowLayout;
import com.sylefen.saas_reconfiguration.modules.base.view.MyListView;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.base.view.SimpleImageViewerActivity;
import com.sylefen.saas_reconfiguration.modules.examination.ExamUtils;
import com.sylefen.saas_reconfiguration.modules.examination.Player;
import com.sylefen.saas_reconfiguration.modules.examination.SeekBarEvent;
import com.sylefen.saas_reconfiguration.modules.examination.adapter.ExamOptionAdapter;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamActivityBean;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamBaseBean;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamPaperQuestionsVo;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamQuestionVo;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamSubmitBean;
import com.sylefen.saas_reconfiguration.modules.examination.bean.UserExamCacheBean;
import com.sylefen.saas_reconfiguration.modules.study.evaluation.activity.EvaluationResultActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

/**
 * Activity whose fields are bound from the layout by the framework's BindView annotation; entries
 * marked click = true are routed to widgetClick.
 */
public class ExamDoingActivity extends SchoActivity {
    @BindView(id = R.id.normal_head)
    private NormalHeader header;

    @BindView(id = R.id.scroll_view)
    private ScrollView scrollView;

    @BindView(id = R.id.tv_time)
    private TextView tv_time;

    @BindView(id = R.id.tv_progress, click = true)
    private TextView tv_progress;

    @BindView(id = R.id.progress)
    private RoundCornerProgressBar progressBar;

    @BindView(id = R.id.start_exam_type)
    private TextView tv_examType;

    @BindView(id = R.id.start_exam_title)
    private TextView tv_examTitle;

    @BindView(id = R.id.btn_show_answer, click = true)
    private TextView btnShowAnswer;

    @BindView(id = R.id.lv_options)
    private MyListView lv_options;

    @BindView(id = R.id.et_question_answer)
    private EditText et_questionAnswer;

    @BindView(id = R.id.btn_previous, click = true)
    private Button btnPrevious;

    @BindView(id = R.id.btn_next, click = true)
    private Button btnNext;

    @BindView(id = R.id.foot_bar)
    private RelativeLayout footBar;

    @BindView(id = R.id.ll_check_answer)
    private LinearLayout ll_answerArea;

    @BindView(id = R.id.tv_answer_analysis)
    private TextView tv_answerAnalysis;

    @BindView(id = R.id.tv_stander_answer)
    private TextView tv_standerAnswer;

    @BindView(id = R.id.voice_course_play, click = true)
    private ImageView iv_start;

    @BindView(id = R.id.btn_video_play)
    private ImageView btnVideoPlay;

    @BindView(id = R.id.ll_voice_course)
    private LinearLayout ll_voice;

    @BindView(id = R.id.course_all_play_tv)
    private TextView alltime;

    @BindView(id = R.id.course_has_play_tv)
    private TextView hastime;

    @BindView(id = R.id.voice_seekbar)
    private SeekBar seekBar;

    @BindView(id = R.id.fill_blank_layout)
    private MyFlowLayout mfl;

    /**
     * Holds the input boxes built for the current fill-in question, in the same order as its
     * blanks. The list is cleared and rebuilt on every refreshData of a type 6 question, and
     * dbsave and forceSubmit read it to join the answers.
     */
    private List<EditText> fillBlankList = new ArrayList<EditText>();

    @BindView(id = R.id.image_content)
    private ImageView imageContent;

    /********************考试参数*****************************************/

    private int duration;
    /**
     * Paper type sent to the server, set in getParamster: 2 when examType is 6, otherwise 1.
     */
    private int _type = -1;
    private int examType;
    private long examid;
    private String examTitle;
    private long taskItemId;
    private long courseItemId;
    private int fromWhere;
    private int activitiesStatus;
    private String enterObjType;
    private String enterObjId;
    private String activitiesId;

    ExamOptionAdapter adapter;

    /**
     * True only when the exam detail's random-option flag equals 2; it is passed to
     * ExamUtils.getQuestionList when the question list is built.
     */
    boolean needRandomOption;

    /**
     * mList holds the server's question groups as received; questionList is the flat per-question
     * list built from them, and its positions match submitList.
     */
    List<ExamPaperQuestionsVo> mList;
    List<ExamQuestionVo> questionList;

    /**
     * One slot per question position. A slot stays null until the user answers that question or
     * the slot is restored from the cache.
     */
    ExamSubmitBean[] submitList;

    /**
     * Keyed by question id cast to int, not by position. It is filled from the local database in
     * initData and updated by dbsave.
     */
    SparseArray<UserExamCacheBean> dbCache = new SparseArray<UserExamCacheBean>();

    ExamActivityBean examDetail;

    int totalScore = 0;
    int passScore = 0;
    int userScore = 0;

    /**
     * Wall-clock start, set once the first question is shown; every usedTime value is the whole
     * seconds elapsed since then.
     */
    long beginTime = 0;
    long usedTime = 0;

    /**
     * The countdown shows maxTime minus costTime seconds. costTime starts from the cached value
     * and grows by one on each timer tick, for example duration 600 and cached cost 120 show
     * 08:00.
     */
    int maxTime = 0;
    int costTime = 0;

    /**
     * Largest costTime found among the cached answers, so that a resumed exam continues its
     * countdown instead of restarting it.
     */
    int extraCostTime;

    int currentPos = 0;//指针指定当前的题目
    int totalNum = 0;//总题目数

    /**
     * Question currently on screen; it is replaced in refreshData and read by the listeners,
     * dbsave and forceSubmit.
     */
    ExamQuestionVo currQuestion;

    /**
     * Audio URL of the current question, kept for the first tap on the play button.
     */
    private String resUrl;

    /**
     * Created only when a question's media type is "5"; stopvioce sets it back to null.
     */
    private Player player;

    private SchoProgress loadingmask;

    /**
     * Countdown tick that reposts itself on mHandler every second until onDestroy removes it.
     */
    Runnable timerRunnable;

    private long startTime;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_exam_doing);
        /**********记录开始时间***************/
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initData() {
        super.initData();
        getParamster();

        /**********读取已经存储的考试缓存*******************************/
        ArrayList<UserExamCacheBean> cachelist = LiteDBUtils.getUserExamCache(examid);
        // Takes the largest cached costTime as the resume point, for example cached values 30, 95
        // and 60 give 95.
        int max = 0;
        for (UserExamCacheBean cache : cachelist) {
            // The cache is keyed by the question id stored as orderNo, which matches the key
            // dbsave writes.
            dbCache.put(cache.getOrderNo(), cache);
            if (cache.getCostTime() > max) {
                max = cache.getCostTime();
            }
        }
        extraCostTime = max;
        /**********读取已经存储的考试缓存*******************************/
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The mask cannot be cancelled by back or by an outside touch, so the user cannot
        // interrupt a submission that is in progress; the submit callbacks dismiss it.
        loadingmask = SchoProgress.createDialog(_context);
        loadingmask.setCancelable(false);
        loadingmask.setCanceledOnTouchOutside(false);
        initHeader();
        initbar();
        // getExamInfo runs last because the header and the listeners must exist before loaded data
        // is rendered into them.
        initView();
        getExamInfo();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_previous:
                // The analysis panel is closed on every move so that the answer of the question
                // just left is not shown over the next one.
                ll_answerArea.setVisibility(View.GONE);
                //判断是否是第一个题目
                if (currentPos <= 0) {
                    showToast(_context.getResources().getString(R.string.exam_isfirst_tips));
                } else {
                    currentPos--;
                    refreshData(currentPos);
                }
                break;
            case R.id.btn_next:
                ll_answerArea.setVisibility(View.GONE);

                //判断是否是最后一个题目
                if (currentPos < totalNum - 1) {
                    if (dbsave(currentPos)) {
                        currentPos++;
                        refreshData(currentPos);
                    }
                } else {
                    // The last answer is saved locally before the network check, so it is kept
                    // even when submission cannot start.
                    boolean flag = dbsave(currentPos);
                    if (!SystemTools.checkNetworkAvailable()) {
                        this.showToast(this.getString(R.string.no_network));
                    } else {
                        //最后提交答案
                        if (flag) {
                            submitExamBatch();
                        }
                    }
                }
                break;
            case R.id.btn_show_answer:
                //判断答案解析打开还是关闭状态，关闭则打开，打开则关闭
                int isVisable = ll_answerArea.getVisibility();
                if (isVisable == View.GONE) {
                    ll_answerArea.setVisibility(View.VISIBLE);
                    tv_answerAnalysis.setText(currQuestion.getDescription());
                    tv_standerAnswer.setText(ExamUtils.getStandAnswersStr(currQuestion));
                } else {
                    ll_answerArea.setVisibility(View.GONE);
                }
                break;
            case R.id.voice_course_play:
                // player exists only after an audio question was rendered. isFirstPlay decides
                // between loading resUrl with the loading animation and resuming a paused stream.
                if (player.player.isPlaying()) {
                    player.isFirstPlay = false;
                    iv_start.setImageResource(R.drawable.course_play);
                    player.pause();
                } else {
                    iv_start.setImageResource(R.drawable.loading_play);
                    if (player.isFirstPlay) {
                        player.isFirstPlay = false;
                        player.showLoadingAnim();
                        player.playUrl(resUrl);
                    } else {
                        player.play();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getParamster() {
        // The defaults matter downstream: a missing fromWhere of -1 matches no branch in
        // finishTask, and a missing _id of -1 is used as examid for both cache and server calls.
        duration = getIntent().getIntExtra("duration", 0);
        examType = getIntent().getIntExtra("examType", 0);
        examTitle = getIntent().getStringExtra("examTitle");
        fromWhere = getIntent().getIntExtra("fromWhere", -1);
        examDetail = (ExamActivityBean) getIntent().getSerializableExtra("ExamActivityBean");
        if (examDetail != null) {
            totalScore = examDetail.getTotalScore();
            passScore = examDetail.getPassScore();
            needRandomOption = examDetail.getNeedRandomOption() == 2;
        }

        examid = getIntent().getLongExtra("_id", -1);

        //格式化type为服务器能够辨识的值
        _type = examType == 6 ? 2 : 1;

        taskItemId = getIntent().getLongExtra("taskItemId", 0);
        courseItemId = getIntent().getLongExtra("courseItemId", 1);
        activitiesStatus = getIntent().getIntExtra("activitiesStatus", -1);
        enterObjType = getIntent().getStringExtra("enterObjType");
        enterObjId = getIntent().getStringExtra("enterObjId");
        activitiesId = getIntent().getStringExtra("activityId_gqbt");

    }


    private void initbar() {
        progressBar.setProgressColor(Color.parseColor("#15bf8d"));
        progressBar.setProgressBackgroundColor(Color.parseColor("#fafafa"));
    }

    private void initHeader() {
        // Sets the title and which controls appear for each examType. Only 2 and 6 show the time
        // view and only 3 shows the answer button; any other value leaves the title empty.
        String titleStr = "";
        switch (examType) {
            case 2:
                titleStr = getString(R.string.enterprise_startExam_title1_detail);
                tv_time.setVisibility(View.VISIBLE);
                btnShowAnswer.setVisibility(View.GONE);
                break;
            case 3:
                titleStr = getString(R.string.enterprise_startExam_title2_detail);
                tv_time.setVisibility(View.GONE);
                btnShowAnswer.setVisibility(View.VISIBLE);
                break;
            case 4:
                titleStr = getString(R.string.enterprise_startExam_title3_detail);
                tv_time.setVisibility(View.GONE);
                btnShowAnswer.setVisibility(View.GONE);
                break;
            case 5:
                titleStr = getString(R.string.enterprise_startExam_title4_detail);
                tv_time.setVisibility(View.GONE);
                btnShowAnswer.setVisibility(View.GONE);
                break;
            case 6:
                titleStr = getString(R.string.enterprise_startExam_title5_detail);
                tv_time.setVisibility(View.VISIBLE);
                btnShowAnswer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        header.initView(R.drawable.form_back, titleStr, getString(R.string.enterprise_catalogue_title), new NormalHeader.HeaderListener() {

            @Override
            public void onLeftClick(View view) {
                showDialog();
            }

            @Override
            public void onRightClick(View view) {
                // Opens the catalogue with the current position and a catalogue built from
                // questionList. That list stays null until the paper has loaded.
                Intent intent = new Intent(_context, ExamCatalogueActivity.class);
                intent.putExtra("pos", currentPos);
                intent.putExtra("catalog", ExamUtils.getCatalog(questionList));
                startActivity(intent);
            }
        });
    }

    private void getExamInfo() {
        // Requests the paper for examid and _type. A false flag shows the server message and
        // closes the screen, and an empty list shows a dialog that closes it. Otherwise setup is
        // handed to mHandler on the main thread.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.getExamPager(examid, _type, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ToastUtils.dismissProgressDialog();
                ExamBaseBean bean = JsonUtils.jsonToObject(t, ExamBaseBean.class);
                if (bean.isFlag()) {
                    mList = bean.getResult();
                    if (Utils.listIsNullOrEmpty(mList)) {
                        final SchoDialog dialogs = new SchoDialog(_context, 1,
                                "题目为空");
                        dialogs.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogs.dismiss();
                                stopvioce();
                                finish();
                            }
                        });
                        dialogs.show();
                        return;
                    } else {
                        mHandler.sendEmptyMessage(SUCCESS);
                    }
                } else {
                    stopvioce();
                    showToast(bean.getMsg());
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request only removes the progress dialog, leaving the screen without
                // questions.
                super.onFailure(errorNo, strMsg);
                ToastUtils.dismissProgressDialog();
            }
        });
    }

    //处理考试列表
    private static final int SUCCESS = 1;

    /**
     * Builds the session state once questions have arrived. The same handler also carries the
     * countdown runnable.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    //获取题目数量
                    totalNum = ExamUtils.getQuestionNum(mList);
                    // The progress bar maximum equals the number of questions, so refreshData can
                    // set progress to position plus one.
                    progressBar.setMax(totalNum);
                    //获取当前题目列表,传入的参数，是否需要随机答案选项
                    questionList = ExamUtils.getQuestionList(mList, needRandomOption);
                    //初始化存放答案的数组
                    submitList = new ExamSubmitBean[totalNum];

                    //缓存中读取已经答过的提交结果
                    for (int i = 0; i < totalNum; i++) {
                        UserExamCacheBean eb = dbCache.get((int) questionList.get(i).getId());
                        submitList[i] = eb == null ? null : eb.getExamSubmitBean();
                    }

                    // currentPos is still 0 at this point, so the first question is shown.
                    refreshData(currentPos);

                    //开始计时
                    if (examType == 2) {
                        // Only examType 2 starts the countdown, even though examType 6 also shows
                        // the time view.
                        initTimeShower();
                    }
                    // Set after the first render, so time spent loading is not counted in
                    // usedTime.
                    beginTime = System.currentTimeMillis();
                default:
                    break;
            }
        }
    };

    /**
     * Exit confirmation with a message chosen by examType. Confirming deletes this exam's local
     * answer cache before closing, so the saved answers are dropped rather than kept for the next
     * entry.
     */
    private void showDialog() {
        //设置提示文字
        String msg = "";
        if (examType == 2) {
            msg = getString(R.string.enterprise_startExam_exitDialogTitle);
        } else if (examType == 3) {
            msg = getString(R.string.enterprise_startExam_exitDialogTitle1);
        } else if (examType == 4) {
            msg = getString(R.string.enterprise_startExam_exitDialogTitle2);
        } else if (examType == 5) {
            msg = getString(R.string.enterprise_startExam_exitDialogTitle3);
        } else if (examType == 6) {
            msg = getString(R.string.enterprise_startExam_exitDialogTitle4);
        }
        final SchoDialog dialog = new SchoDialog(this,
                getString(R.string.study_start_evaluation_exit_tips),
                msg,
                getString(R.string.study_start_evaluation_exit_ok),
                getString(R.string.study_start_evaluation_exit_cancel));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LiteDBUtils.deleteExamCachce(examid);
                stopvioce();
                finish();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initView() {
        // Wires the two ways of answering. Option taps serve question types 1 to 3 and the text
        // box serves types 4 and 5; each writes into submitList at currentPos.
        adapter = new ExamOptionAdapter(_context);
        lv_options.setAdapter(adapter);
        lv_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ExamSubmitBean bean = submitList[currentPos];
                // Creates the answer record lazily, carrying the result id taken from mList, the
                // current costTime and the ids of currQuestion.
                if (bean == null) {
                    bean = new ExamSubmitBean(ExamUtils.getExamResultId(mList), costTime);
                    bean.setProbId(currQuestion.getId());
                    bean.setGroupId(currQuestion.getSuitId());
                    bean.setQuestionTypeId(currQuestion.getQuestionTypeId());
                }

                // The choice mode set in refreshData selects how a tap is recorded. In multiple
                // mode, when addUserAnswer returns false with the question's limit, a toast shows
                // the limit count, or 0 when getLimitSelect is not 2.
                switch (lv_options.getChoiceMode()) {
                    case ListView.CHOICE_MODE_SINGLE:
                        bean.addUserAnswer(id, true);
                        break;
                    case ListView.CHOICE_MODE_MULTIPLE:
                        if (!bean.addUserAnswer(id, false, currQuestion.getLimitSelectCount())) {
                            showToast(getString(R.string.exam_tips,
                                    currQuestion.getLimitSelect() == 2 ? currQuestion.getLimitSelectCount() : 0));
                        }
                        break;
                    default:
                        break;
                }
                // Elapsed seconds are clamped to at least 1, for example a tap 0.4 s after
                // beginTime gives 0, which is stored as 1.
                usedTime = (System.currentTimeMillis() - beginTime) / 1000;
                bean.setUsedTime((int) (usedTime > 0 ? usedTime : 1));
                submitList[currentPos] = bean;
                // Pushes the updated selection back so the list redraws its checked options.
                adapter.setSelected(bean.getUserAnswer());
            }
        });

        // Records typed text for types 4 and 5. Because refreshData sets this box's text through
        // fillTheblank, showing such a question also fires afterTextChanged and creates a record
        // for it, possibly with empty text.
        et_questionAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ExamSubmitBean bean = submitList[currentPos];
                if (bean == null) {
                    bean = new ExamSubmitBean(ExamUtils.getExamResultId(mList), costTime);
                    bean.setProbId(currQuestion.getId());
                    bean.setGroupId(currQuestion.getSuitId());
                    bean.setQuestionTypeId(currQuestion.getQuestionTypeId());
                }
                bean.setProbResult(s.toString());

                usedTime = (System.currentTimeMillis() - beginTime) / 1000;
                bean.setUsedTime((int) (usedTime > 0 ? usedTime : 1));

                submitList[currentPos] = bean;
            }
        });
    }

    /**
     * Renders the question at currPos: updates the buttons and progress, picks the input widgets
     * by question type, resets audio, sets the media views and scrolls to the top. Callers keep
     * currPos between 0 and totalNum - 1, since questionList.get would throw outside that range.
     */
    public void refreshData(int currPos) {

        changeButtonText();

        // For example position 0 of 10 shows 1/10.
        tv_progress.setText((currPos + 1) + "/" + totalNum);


        progressBar.setProgress(currPos + 1f);
        Log.d("why", "" + (currentPos + 1));

        currQuestion = questionList.get(currPos);

        if (currQuestion == null) {
            showToast("考试数据为空");
        } else {
            tv_examTitle.setVisibility(View.VISIBLE);
            mfl.setVisibility(View.GONE);
            // Types 1 to 3 use the option list, single choice for 1 and 3 and multiple for 2,
            // preselecting any saved answer. Types 4 and 5 use the free-text box, and 6 builds the
            // fill-in layout. Any other type leaves the widgets as they were.
            switch (currQuestion.getQuestionTypeId()) {
                case 1:
                    tv_examType.setText(getString(R.string.single_question));
                    tv_examType.setBackgroundResource(R.drawable.single_shape);
                    tv_examTitle.setText(currQuestion.getContent());
                    lv_options.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    adapter.setData(currQuestion.getExamQuestionOptionVos(),
                            submitList[currPos] == null ? null : submitList[currPos].getUserAnswer());
                    et_questionAnswer.setVisibility(View.GONE);
                    lv_options.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tv_examType.setText(getString(R.string.multiple_question));
                    tv_examType.setBackgroundResource(R.drawable.multiple_shape);
                    tv_examTitle.setText(currQuestion.getContent());
                    lv_options.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    adapter.setData(currQuestion.getExamQuestionOptionVos(),
                            submitList[currPos] == null ? null : submitList[currPos].getUserAnswer());
                    et_questionAnswer.setVisibility(View.GONE);
                    lv_options.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tv_examType.setText(getString(R.string.ture_or_false_question));
                    tv_examType.setBackgroundResource(R.drawable.true_or_false_shape);
                    tv_examTitle.setText(currQuestion.getContent());
                    lv_options.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    adapter.setData(currQuestion.getExamQuestionOptionVos(),
                            submitList[currPos] == null ? null : submitList[currPos].getUserAnswer());
                    et_questionAnswer.setVisibility(View.GONE);
                    lv_options.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tv_examType.setText(getString(R.string.short_question));
                    tv_examType.setBackgroundResource(R.drawable.hybrid_shape);
                    tv_examTitle.setText(currQuestion.getContent());
                    et_questionAnswer.setVisibility(View.VISIBLE);
                    lv_options.setVisibility(View.GONE);
                    fillTheblank(currPos);
                    break;
                case 5:
                    tv_examType.setText(getString(R.string.reading_comprehension_question));
                    tv_examType.setBackgroundResource(R.drawable.hybrid_shape);
                    tv_examTitle.setText(currQuestion.getContent());
                    et_questionAnswer.setVisibility(View.VISIBLE);
                    lv_options.setVisibility(View.GONE);
                    fillTheblank(currPos);
                    break;
                //填空题
                case 6:
                    tv_examType.setText(getString(R.string.fill_question));
                    tv_examType.setBackgroundResource(R.drawable.fill_shape);
                    tv_examTitle.setVisibility(View.GONE);
                    et_questionAnswer.setVisibility(View.GONE);
                    lv_options.setVisibility(View.GONE);
                    mfl.setVisibility(View.VISIBLE);

                    /*初始化空间*/
                    mfl.removeAllViews();
                    fillBlankList.clear();
                    //解析数据
                    String title = currQuestion.getContent();

                    Pattern p = Pattern.compile("\\$spaces\\$");
                    Matcher m = p.matcher(title);
                    // The number of markers caps how many boxes are inserted: one box after each
                    // text piece while markers remain.
                    int blankSize = 0;
                    while (m.find()) {
                        blankSize++;
                    }

                    // split drops trailing empty pieces, which the counter makes up for. For
                    // example "A$spaces$B$spaces$" counts 2 and splits into A and B, giving A
                    // [box] B [box]; "$spaces$X" counts 1 and splits into "" and X, giving [box]
                    // X.
                    String[] pieces = title.split("\\$spaces\\$");
                    for (String piece : pieces) {
                        // Each character becomes its own TextView so the flow layout can wrap the
                        // sentence at any character around the boxes.
                        for (int i = 0; i < piece.length(); i++) {
                            TextView tv = new TextView(this);
                            tv.setTextSize(16);
                            tv.setTextColor(_context.getResources().getColor(R.color.integral_color));
                            MyFlowLayout.LayoutParams ll_lp = new MyFlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            tv.setLayoutParams(ll_lp);
                            tv.setText(String.valueOf(piece.charAt(i)));
                            mfl.addView(tv);
                        }
                        if (blankSize > 0) {
                            EditText ed = new EditText(this);
                            ed.setTextColor(_context.getResources().getColor(R.color.integral_color));
                            ed.setTextSize(16);
                            ed.setSingleLine();
                            ed.setMinEms(3);
                            ed.setGravity(Gravity.CENTER);
                            ed.setBackgroundResource(R.drawable.fill_blank_bg);
                            ed.setPadding(0, 0, 0, 0);
                            MyFlowLayout.LayoutParams lp = new MyFlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                            lp.setMargins(0, 0, 0, 0);
                            fillBlankList.add(ed);
                            mfl.addView(ed, lp);
                            blankSize--;
                        }
                    }
                    // Fills the new boxes from any saved answer for this position.
                    fillTheFillBlank(currPos);

                    break;
            }
            //添加音频播放代码块
            String audioTime = currQuestion.getAudioTime();
            // Any previous question's player is stopped and reset so that audio never plays across
            // questions. isFirstPlay set to true makes the next tap load the new URL.
            if (player != null && player.player != null) {
                player.isFirstPlay = true;
                seekBar.setProgress(0);
                player.stop();
                hastime.setText("00:00");
                player.onStateStopPlayChange();
            }
            if (!TextUtils.isEmpty(audioTime)) {
                // audioTime is a count of seconds and is not zero-padded, for example 125 shows
                // /2:5. A value that is not numeric makes parseInt throw.
                int audioTimeInt = Integer.parseInt(audioTime);
                alltime.setText("/" + audioTimeInt / 60 + ":" + audioTimeInt % 60);
            } else {
                alltime.setText("/00:00");
            }
            String quesType = null;
            // A missing media type is treated as "1", no media.
            if (currQuestion.getQuesType() == null) {
                quesType = "1";
            } else {
                quesType = currQuestion.getQuesType();
            }
            // Media type "2" shows an image, "3" shows an image with the video icon and "5" shows
            // the audio bar with a new Player bound to the seek bar; "1" and "4" hide all three.
            // Other values leave visibility unchanged.
            switch (quesType) {
                case "1":
                    ll_voice.setVisibility(View.GONE);
                    imageContent.setVisibility(View.GONE);
                    btnVideoPlay.setVisibility(View.GONE);
                    break;
                case "2":
                    ll_voice.setVisibility(View.GONE);
                    imageContent.setVisibility(View.VISIBLE);
                    btnVideoPlay.setVisibility(View.GONE);
                    ImageUtils.LoadImgWithErr(imageContent, currQuestion.getUrl(), R.drawable.default_img);
                    break;
                case "3":
                    ll_voice.setVisibility(View.GONE);
                    imageContent.setVisibility(View.VISIBLE);
                    btnVideoPlay.setVisibility(View.VISIBLE);
                    ImageUtils.LoadImgWithErr(imageContent, currQuestion.getUrl(), R.drawable.default_img);
                    break;
                case "4":
                    ll_voice.setVisibility(View.GONE);
                    imageContent.setVisibility(View.GONE);
                    btnVideoPlay.setVisibility(View.GONE);
                    break;
                //音频类型
                case "5":
                    ll_voice.setVisibility(View.VISIBLE);
                    imageContent.setVisibility(View.GONE);
                    btnVideoPlay.setVisibility(View.GONE);
                    resUrl = currQuestion.getUrl();
                    player = new Player(seekBar, alltime, hastime, iv_start);
                    seekBar.setOnSeekBarChangeListener(new SeekBarEvent(player));
                    break;
                default:
                    break;
            }
            // The listener reads currQuestion when tapped, so it always opens the image of the
            // question on screen at that moment.
            imageContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 查看大图
                    Intent intent = new Intent(_context, SimpleImageViewerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("imageurl", currQuestion.getUrl());
                    startActivity(intent);
                }
            });
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Starts the countdown for examType 2. The runnable computes the remaining time, shows it,
     * raises the timeout dialog when it reaches exactly 0, then increments costTime and reposts
     * itself after 1000 ms.
     */
    private void initTimeShower() {
        maxTime = duration;
        costTime = extraCostTime;

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // For example maxTime 600 and costTime 598 show 00:02. Once leftTime goes negative
                // the display stays at 00:00, and the == 0 check means the dialog is raised only
                // once.
                int leftTime = maxTime - costTime;
                String leftTimeStr = "00:00";

                if (leftTime > 0) {
                    leftTimeStr = formatCountDown(leftTime);
                }
                tv_time.setText(leftTimeStr);

                if (leftTime == 0) {
                    // On timeout, OK forces submission of whatever has been answered, while the
                    // other button closes the screen without submitting.
                    final SchoDialog dialog = new SchoDialog(_context, 1,
                            getString(R.string.enterprise_startExam_dialogTitle),
                            getString(R.string.enterprise_startExam_dialogContent),
                            getString(R.string.enterprise_startExam_dialogOK),
                            "");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopvioce();
                            forceSubmit(dialog);
                        }
                    });
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            stopvioce();
                            _act.finish();
                        }
                    });
                    // Skips showing the dialog when the activity is already finishing, since a
                    // dialog cannot be attached to a closing window.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
                costTime++;
                mHandler.postDelayed(timerRunnable, 1000);
            }
        };

        mHandler.post(timerRunnable);
    }

    /**
     * Submits when time runs out without dbsave's validation. Only an empty current slot is
     * filled: choice types get addUserAnswer(0, false), and type 6 joins its boxes with the
     * separator but with no trailing one. Other positions that were never answered stay null in
     * submitList.
     */
    private void forceSubmit(final SchoDialog dialog) {

        ExamSubmitBean bean = submitList[currentPos];
        if (bean == null) {
            bean = new ExamSubmitBean(ExamUtils.getExamResultId(mList), costTime);
            bean.setProbId(currQuestion.getId());
            bean.setGroupId(currQuestion.getSuitId());
            bean.setQuestionTypeId(currQuestion.getQuestionTypeId());

            switch (currQuestion.getQuestionTypeId()) {
                case 1:
                case 3:
                case 2:
                    bean.addUserAnswer(0, false);
                    break;
                case 6:
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < fillBlankList.size(); i++) {
                        if (i == fillBlankList.size() - 1) {
                            sb.append(fillBlankList.get(i).getText().toString());
                        } else {
                            sb.append(fillBlankList.get(i).getText().toString()).append("@sc$ho@");
                        }
                    }
                    bean.setProbResult(sb.toString());
                    break;
                default:
                    break;
            }

            usedTime = (System.currentTimeMillis() - beginTime) / 1000;
            bean.setUsedTime((int) (usedTime > 0 ? usedTime : 1));

            submitList[currentPos] = bean;
        }

        ToastUtils.showProgressDialog(_context, getString(R.string.submiting_answer));

        // The score is computed locally before upload so the result screen can show it. The int[2]
        // passed in is a scratch array whose contents are not read here.
        userScore = ExamUtils.calculateResult(submitList, questionList, totalScore, new int[2]);

        HttpUtils.submitExamBatch(ExamUtils.getExamResultId(mList), submitList, new CommonCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                HttpUtils.Log("exam==========", code + "~~~" + msg);
                ToastUtils.dismissProgressDialog();
                showToast(getString(R.string.submit_fail));
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Closes the timeout dialog only after the server accepts the answers, then
                // continues with the same completion path as a normal submit.
                dialog.dismiss();
                finishTask();
            }
        });
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss when an hour or more remains, for example 125 gives
     * 02:05 and 3725 gives 01:02:05.
     */
    public String formatCountDown(int duration) {
        long delta = duration;
        long hour = delta / 3600;
        long minute = (delta - 3600 * hour) / 60;
        long second = delta % 60;
        DecimalFormat df = new DecimalFormat("00");
        String time = "";
        if (hour == 0) {
            time = df.format(minute) + ":" + df.format(second);
        } else {
            time = df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
        }
        return time;
    }

    /**
     * Reads currentPos rather than a parameter, which works because refreshData is always called
     * with currentPos. The last question shows the submit label on Next.
     */
    public void changeButtonText() {
        if (currentPos == 0) {
            btnPrevious.setVisibility(View.GONE);
        } else {
            btnPrevious.setVisibility(View.VISIBLE);
        }
        if (currentPos == totalNum - 1) {
            btnNext.setText(_context.getResources().getString(R.string.exam_submit_btn));
        } else {
            btnNext.setText(_context.getResources().getString(R.string.exam_next_btn));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                showDialog();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void stopvioce() {
        // Setting player to null lets the next audio question create a fresh Player.
        if (player != null && player.player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * Restores the free-text box for types 4 and 5 from the saved result, or clears it.
     */
    public void fillTheblank(int pos) {
        if (submitList[pos] == null) {
            et_questionAnswer.setText("");
        } else {
            if (!TextUtils.isEmpty(submitList[pos].getProbResult())) {
                et_questionAnswer.setText(submitList[pos].getProbResult());
            } else {
                et_questionAnswer.setText("");
            }
        }
    }

    public void fillTheFillBlank(int pos) {
        if (submitList[pos] == null) {
            for (int i = 0; i < fillBlankList.size(); i++) {
                fillBlankList.get(i).setText("");
            }
        } else {
            if (!TextUtils.isEmpty(submitList[pos].getProbResult())) {
                String[] answers = submitList[pos].getProbResult().split("@sc\\$ho@");
                for (int i = 0; i < answers.length; i++) {
                    fillBlankList.get(i).setText(answers[i]);
                }
            } else {
                for (int i = 0; i < fillBlankList.size(); i++) {
                    fillBlankList.get(i).setText("");
                }
            }
        }
    }

    /**
     * Validates the current answer by type and, when it passes, writes it to dbCache and the local
     * database; it returns false after a toast when it does not. Type 2 needs at least two
     * choices, while types 4 and 5 need non-empty text of at most 500 characters after trimming.
     * Other types skip validation.
     */
    public boolean dbsave(int currPos) {
        //在这里设置有效答案
        switch (currQuestion.getQuestionTypeId()) {
            case 1:
            case 3:
                if (submitList[currentPos] == null || submitList[currPos].getUserAnswer().isEmpty()) {
                    showToast(getString(R.string.exam_choose_one));
                    return false;
                }

                break;
            case 2:
                if (submitList[currentPos] == null || submitList[currPos].getUserAnswer().isEmpty() || submitList[currPos].getUserAnswer().size() < 2) {
                    showToast(getString(R.string.exam_choose_two));
                    return false;
                }
                break;
            case 4:
            case 5:
                if (TextUtils.isEmpty(et_questionAnswer.getText().toString())) {
                    showToast(getString(R.string.exam_input_answer));
                    return false;
                } else {
                    //如果输入的数据超过500字符则提示
                    if (et_questionAnswer.getText().toString().trim().length() > 500) {
                        showToast(getString(R.string.exam_input_answer2));
                        return false;
                    }
                }
                break;
            case 6:
                // Passes when at least one box has text. All boxes are then joined with the
                // separator after each one, for example x, empty, y gives
                // "x@sc$ho@@sc$ho@y@sc$ho@".
                boolean flag = true;
                for (EditText blank : fillBlankList) {
                    if (!TextUtils.isEmpty(blank.getText().toString())) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    showToast(getString(R.string.exam_input_answer));
                    return false;
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < fillBlankList.size(); i++) {
                        sb.append(fillBlankList.get(i).getText().toString()).append("@sc$ho@");
                    }
                    ExamSubmitBean bean = submitList[currPos];
                    if (bean == null) {
                        bean = new ExamSubmitBean(ExamUtils.getExamResultId(mList), costTime);
                        bean.setProbId(currQuestion.getId());
                        bean.setGroupId(currQuestion.getSuitId());
                        bean.setQuestionTypeId(currQuestion.getQuestionTypeId());
                    }
                    bean.setProbResult(sb.toString());
                    usedTime = (System.currentTimeMillis() - beginTime) / 1000;
                    bean.setUsedTime((int) (usedTime > 0 ? usedTime : 1));
                    submitList[currPos] = bean;
                }
                break;
        }

        // The record is reused or created per question id, so repeated saves update one entry. It
        // stores the current costTime, which initData later uses as the resume point.
        UserExamCacheBean cache = dbCache.get((int) currQuestion.getId());
        if (cache == null) {
            cache = new UserExamCacheBean(examid);
        }

        cache.setExamSubmitBean(submitList[currentPos]);
        cache.setOrderNo((int) currQuestion.getId());
        cache.setCostTime(costTime);
        dbCache.put((int) currQuestion.getId(), cache);

        // cascade().save also stores the answer record held inside the cache entry.
        LiteDBUtils.getDB().cascade().save(cache);
        return true;
    }

    /**
     * Next is disabled so the batch cannot be sent twice. The callbacks turn it back on and
     * dismiss the mask on failure or once completion is handled.
     */
    public void submitExamBatch() {
        loadingmask.setMessage(getString(R.string.submiting_answer)).show();
        btnNext.setEnabled(false);

        userScore = ExamUtils.calculateResult(submitList, questionList, totalScore, new int[2]);

        HttpUtils.submitExamBatch(ExamUtils.getExamResultId(mList), submitList, submitExamCallback);
    }

    /**
     * Per-question upload. Before the last position the result is only logged; at the last
     * position the progress dialog shows and submitExamCallback carries on to completion.
     */
    public void submitExam(int currPos) {
        if (currPos < totalNum - 1) {
            HttpUtils.submitExam2(submitList[currentPos], new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    HttpUtils.Log("exam＝＝＝＝＝＝＝＝＝＝＝＝＝", "ok");
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    HttpUtils.Log("exam", errorNo + ":" + strMsg);
                }
            });
        } else {
            ToastUtils.showProgressDialog(_context, getString(R.string.submiting_answer));

            HttpUtils.submitExam(submitList[currentPos], submitExamCallback);
        }
    }

    /**
     * Shared upload callback. Both error kinds dismiss the mask and re-enable Next, but only
     * onError shows a failure toast; success hands over to finishTask, which decides when the mask
     * goes away.
     */
    CommonCallback submitExamCallback = new CommonCallback() {

        @Override
        public void onNetworkError(int code, String msg) {
            super.onNetworkError(code, msg);
            loadingmask.dismiss();
            btnNext.setEnabled(true);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            HttpUtils.Log("exam==========", code + "~~~" + msg);
            showToast(getString(R.string.submit_fail));
            loadingmask.dismiss();
            btnNext.setEnabled(true);
        }

        @Override
        public void onSuccess(JSONObject json) {
            finishTask();
        }

    };

    // Task回调
    CommonCallback finishTaskCallback = new CommonCallback() {

        @Override
        public void onSuccessStr(String result, String msg) {
            super.onSuccessStr(result, msg);
            toResult();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }

        @Override
        public void onNetworkError(int code, String msg) {
            super.onNetworkError(code, msg);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingmask.dismiss();
            btnNext.setEnabled(true);
        }

    };

    /**
     * Reports completion according to where the exam was opened from: 0 reports the task, 2
     * reports the class task with state 2, 1 and 3 go straight to the result, and 4 posts the
     * activity result. Other fromWhere values, or examType 6 under 0 or 2, do nothing here.
     */
    public void finishTask() {
        switch (fromWhere) {
            case 0:
                switch (examType) {
                    case 2:
                    case 3:
                        finishUndoTask();
                        break;
                    case 4:
                    case 5:
                        finishUndoTask();
                        break;
                }
                break;
            case 1:
                toResult();
                break;
            case 2:
                switch (examType) {
                    case 2:
                    case 3:
                        finishClassTask(2);
                        break;
                    case 4:
                    case 5:
                        finishClassTask(2);
                        break;
                }
                break;
            case 3:
                loadingmask.dismiss();
                btnNext.setEnabled(true);
                toResult();
                break;
            case 4:
                // Passing is reported as the result screen shows it: userScore >= passScore.
                ActivityUtils.postFinishActivity(_context, enterObjType, enterObjId,
                        activitiesId, ExamUtils.getExamResultId(mList) + "",
                        userScore >= passScore,
                        new ActivityUtils.innerCallback() {
                            @Override
                            public void onSuccess() {
                                btnNext.setEnabled(true);
                                loadingmask.dismiss();
                                toResult();
                            }

                            @Override
                            public void onFail() {
                                btnNext.setEnabled(true);
                                loadingmask.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * Shares finishTaskCallback, so its success also leads to the result screen.
     */
    private void startTask() {
        HttpUtils.startTask(taskItemId, finishTaskCallback);
    }

    public void finishUndoTask() {
        HttpUtils.finishUndoTask(taskItemId, finishTaskCallback);
        // The event is posted at once, without waiting for the server reply.
        EventPostUtils.finishTask(true);
    }

    public void finishClassTask(int finishStates) {
        HttpUtils.finishClassTask(courseItemId, examid, finishStates, finishTaskCallback);
    }

    /**
     * Clears the local cache, then opens the result screen chosen by examType. 6 opens the
     * evaluation result with resultId, which is 0 through toResult(); 4 and 5 open the screen
     * without a score; others get the score, exam detail and elapsed seconds. In every case audio
     * is stopped and this screen closes.
     */
    private void toResult(long resultId) {
        LiteDBUtils.deleteExamCachce(examid);

        if (examType == 6) {
            Intent intent = new Intent(this, EvaluationResultActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("examid", examid);
            intent.putExtra("resultid", resultId);

            startActivity(intent);
            stopvioce();
            finish();
        } else {
            Intent intent;
            if (examType == 4 || examType == 5) {
                intent = new Intent(this, NotExamResultActivity.class);
            } else {
                intent = new Intent(this, ExamResultActivity.class);
                intent.putExtra("userScore", userScore);
                intent.putExtra("ExamActivityBean", examDetail);
                // Elapsed time is measured again here, so it includes the time spent submitting.
                usedTime = (System.currentTimeMillis() - beginTime) / 1000;
                intent.putExtra("usedTime", (int) (usedTime > 0 ? usedTime : 1));
            }
            Bundle bundle = new Bundle();
            bundle.putInt("type", examType);
            bundle.putLong("id", examid);
            bundle.putString("examTitle", examTitle);
            intent.putExtra("fromWhere", fromWhere);
            intent.putExtra("taskItemId", taskItemId);
            intent.putExtra("courseItemId", courseItemId);
            intent.putExtra("enterObjType", enterObjType);
            intent.putExtra("enterObjId", enterObjId);
            intent.putExtra("activityId_gqbt", activitiesId);
            intent.putExtras(bundle);
            startActivity(intent);
            stopvioce();
            finish();
        }
    }

    private void toResult() {
        toResult(0);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.stop();
        }
        mHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    /**
     * Same maximum as computed in initData, so an empty list gives 0.
     */
    public int getExtraCostTime(List<UserExamCacheBean> list) {
        int max = 0;
        for (UserExamCacheBean cache : list) {
            if (cache.getCostTime() > max) {
                max = cache.getCostTime();
            }
        }
        return max;
    }

}
