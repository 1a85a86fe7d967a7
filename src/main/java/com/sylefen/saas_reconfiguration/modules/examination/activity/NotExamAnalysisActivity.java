/*
 * Shows the per-question results of a survey (type 4) or vote (type 5) whose id comes from the
 * launching intent. initData asks the server for the question set. A non-empty array is parsed and
 * flattened by ExamUtils.getQuestionList, addAnalysis inflates one card per question into
 * ll_resultList, and getVoteNum then fills in the participant count. An empty array or a failed
 * request shows a blocking dialog that closes the screen. Audio questions each get a Player in
 * quesPlayers at their question position, currPlayPos records the last one started so it can be
 * paused when another starts, and onDestroy stops and releases them all.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.MyListView;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.base.view.SimpleImageViewerActivity;
import com.sylefen.saas_reconfiguration.modules.examination.ExamUtils;
import com.sylefen.saas_reconfiguration.modules.examination.Player;
import com.sylefen.saas_reconfiguration.modules.examination.SeekBarEvent;
import com.sylefen.saas_reconfiguration.modules.examination.adapter.VoteAnalysisAdapter;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamPaperQuestionsVo;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamQuestionOptionVo;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamQuestionVo;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamResultVo;
import com.sylefen.saas_reconfiguration.modules.examination.bean.QuestionVo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

/**
 * @Description: (结果分析界面)
 *               菜单栏：(调研、投票)
 */

public class NotExamAnalysisActivity extends SchoActivity {
    @BindView(id = R.id.normal_head)
    private NormalHeader header;
    @BindView(id = R.id.layout_list)
    private LinearLayout ll_resultList;
    @BindView(id = R.id.middle_textView2)
    private TextView textView;
    @BindView(id = R.id.middle_num_text)
    private TextView join_num;

    /**
     * Chooses the header and middle text in initWidget: 4 is survey, 5 is vote. It is -1 when the
     * intent lacks it, and then neither text is set.
     */
    private int type;
    /**
     * Key for both server requests. It defaults to 0 when the intent has no "id".
     */
    private long id;
    /**
     * Created at the first audio question and sized to the whole question count, so slots for
     * non-audio questions stay null. It is indexed by question position, not by audio order.
     */
    public Player[] quesPlayers;
    /**
     * -1 until any audio starts. It is set when playback starts and not cleared on pause, so it
     * may point at a player that is already paused.
     */
    public int currPlayPos = -1;

    /**
     * Flattened questions derived from mList; card order in the layout follows this list.
     */
    List<ExamQuestionVo> questionList;

    /**
     * Raw server response parsed as paper-question groups.
     */
    List<ExamPaperQuestionsVo> mList;


    @Override
    public void setRootView() {
        setContentView(R.layout.act_not_exam_analysis);
    }

    @Override
    public void initData() {
        super.initData();
        type = getIntent().getIntExtra("type", -1);
        id = getIntent().getLongExtra("id", 0L);
        // The dialog is dismissed only in the non-empty success path or inside showBack, so every
        // response path clears it.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
           HttpUtils.getNotExamAnanlysisResult(id, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                // An empty array is handled like an error: the results are treated as not ready
                // yet.
                if (jsonArray.length() > 0) {
                    ToastUtils.dismissProgressDialog();
                    mList = JsonUtils.json2List(jsonArray.toString(), new TypeToken<List<ExamPaperQuestionsVo>>() {
                    }.getType());
                    questionList = ExamUtils.getQuestionList(mList);
                    addAnalysis();
                    // The participant count is requested only after the question cards are built,
                    // so join_num keeps its layout text when the questions fail to load.
                    getVoteNum(); // 调研 和投票
                } else {
                    showBack();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                showBack();
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so its only button is the way
     * out, and that button finishes the activity.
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
                finish();
            }
        });
        sd.show();
    }


    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, "", 0, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        // Only the count is tinted with the theme colour; the surrounding text keeps its layout
        // colour.
        join_num.setTextColor(ThemeUtils.getThemeColor(this));
        if (type == 4) {  // 调研结果分析
            header.setTitle(getString(R.string.enterprise_startExam_title3_result));
            textView.setText(String.format(getString(R.string.vote_result_middle_tv2), getString(R.string.enterprise_startExam_title3)));
        } else if (type == 5) {  //投票分析结果
            header.setTitle(getString(R.string.enterprise_startExam_title4_result));
            textView.setText(String.format(getString(R.string.vote_result_middle_tv2), getString(R.string.enterprise_startExam_title4)));
        }

    }


    // 添加结果解析
    private void addAnalysis() {
        // Each index yields exactly one card appended to ll_resultList, including for a null
        // question, which stays an empty card.
        int size = questionList.size();
        for (int i = 0; i < size; i++) {
            // Copied into a final local so the click listeners can use it as the quesPlayers index
            // and as the value stored in currPlayPos.
            final int position = i;
            View voteContent = LayoutInflater.from(_context).inflate(R.layout.vote_content, null);
            TextView title = (TextView) voteContent.findViewById(R.id.vote_content_title);
            final ImageView iv_content = (ImageView) voteContent.findViewById(R.id.vote_content_image);
            TextView description = (TextView) voteContent.findViewById(R.id.vote_content_description);
            final MyListView listView = (MyListView) voteContent.findViewById(R.id.vote_content_listview);
            TextView subjectItem = (TextView) voteContent.findViewById(R.id.subject_item);//判断题


            LinearLayout ll_ques_voice = (LinearLayout) voteContent.findViewById(R.id.voice_course_ll);
            final ImageView playBtn = (ImageView) voteContent.findViewById(R.id.voice_course_play);
            TextView tv_curPlayTime = (TextView) voteContent.findViewById(R.id.course_has_play_tv);
            TextView tv_course_all_time = (TextView) voteContent.findViewById(R.id.course_all_play_tv);
            SeekBar ques_seekBar = (SeekBar) voteContent.findViewById(R.id.voice_seekbar);

            // The null check below skips all binding, but the card is still added after the if
            // block.
            final ExamQuestionVo examQuestion = questionList.get(position);
            if (examQuestion != null) {
                String questitle = examQuestion.getContent();
                if (!TextUtils.isEmpty(questitle)) {
                    title.setText(questitle);
                } else {
                    title.setText("");
                }
                // Survey and vote question types 4 and 5 additionally show the question's result
                // text in subjectItem.
                description.setText(examQuestion.getDescription());
                // 判断题判断
                if (examQuestion.getQuestionTypeId() == 4 || examQuestion.getQuestionTypeId() == 5) {
                    subjectItem.setText(examQuestion.getResult());
                }
                // quesType "1" and "4" hide both media areas. "2" and "3" load the url as an
                // image, falling back to head_person. "5" shows the audio bar. An empty or any
                // other value leaves the layout's default visibility.
                String quesType = examQuestion.getQuesType();
                if (!TextUtils.isEmpty(quesType)) {
                    if (quesType.equals("1")) {
                        iv_content.setVisibility(View.GONE);
                        ll_ques_voice.setVisibility(View.GONE);
                    } else if (quesType.equals("2")) {
                        ImageUtils.LoadImgWithErr(iv_content, examQuestion.getUrl(), R.drawable.head_person);
                        iv_content.setVisibility(View.VISIBLE);
                        ll_ques_voice.setVisibility(View.GONE);
                    } else if (quesType.equals("3")) {
                        ImageUtils.LoadImgWithErr(iv_content, examQuestion.getUrl(), R.drawable.head_person);
                        iv_content.setVisibility(View.VISIBLE);
                        ll_ques_voice.setVisibility(View.GONE);
                    } else if (quesType.equals("4")) {
                        iv_content.setVisibility(View.GONE);
                        ll_ques_voice.setVisibility(View.GONE);
                    } else if (quesType.equals("5")) {
                        iv_content.setVisibility(View.GONE);
                        ll_ques_voice.setVisibility(View.VISIBLE);
                        if (quesPlayers == null) {
                            quesPlayers = new Player[size];
                        }
                        // The player drives this card's seek bar, both time labels and its play
                        // button; the SeekBarEvent wired below lets seek-bar changes go to the
                        // same player.
                        final Player ques_player = new Player(ques_seekBar, tv_course_all_time, tv_curPlayTime, playBtn);
                        quesPlayers[position] = ques_player;
                        ques_seekBar.setOnSeekBarChangeListener(new SeekBarEvent(ques_player));
                        // Stays 0 when the audio length is missing or not numeric; the parse
                        // failure is only reported to the crash service and the card still
                        // renders.
                        int time = 0;
                        try {
                            time = Integer.parseInt(examQuestion.getAudioTime());
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }

                        // Minutes and seconds are not zero-padded: 125 seconds gives "/2:5", and 0
                        // gives "/0:0".
                        tv_course_all_time.setText("/" + time / 60 + ":" + time % 60);
                        playBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Pauses the player of a different question that started earlier
                                // before this one toggles, so two clips do not overlap.
                                if (currPlayPos > -1 && currPlayPos != position) {
                                    quesPlayers[currPlayPos].pause();
                                    quesPlayers[currPlayPos].onStateStopPlayChange();
                                }
                                // A second tap on a playing clip pauses it and restores the play
                                // icon; currPlayPos is left as it is.
                                if (ques_player.player.isPlaying()) {
                                    playBtn.setImageResource(R.drawable.course_play);
                                    ques_player.pause();
                                } else {
                                    // The loading icon shows until the player changes state. The
                                    // first tap streams from the question url, and later taps
                                    // resume the paused player.
                                    playBtn.setImageResource(R.drawable.loading_play);
                                    if (ques_player.isFirstPlay) {
                                        ques_player.playUrl(examQuestion.getUrl());
                                    } else {
                                        ques_player.play();
                                    }
                                    currPlayPos = position;
                                }
                            }
                        });


                    }
                }
                List<ExamQuestionOptionVo> optionList = examQuestion.getExamQuestionOptionVos();
                // Each option is copied into a QuestionVo for VoteAnalysisAdapter, with numeric
                // fields turned into strings by concatenation. With no options the list view gets
                // no adapter and stays empty.
                if (optionList != null && optionList.size() > 0) {
                    ArrayList<QuestionVo> list = new ArrayList<QuestionVo>();
                    for (ExamQuestionOptionVo option : optionList) {
                        QuestionVo vo = new QuestionVo();
                        vo.setAbsPercent(option.getAbsPercent());
                        vo.setAnswerCount(option.getAnswerCount());
                        vo.setContent(option.getContent());
                        vo.setCorrect("" + option.getCorrect());
                        vo.setId("" + option.getId());
                        vo.setName(option.getName());
                        vo.setOrderSeq("" + option.getOrderSeq());
                        vo.setPercent(option.getPercent());
                        vo.setAbsPercent(option.getAbsPercent());
                        vo.setProbId("" + option.getProbId());
                        vo.setRemark(option.getRemark());
                        vo.setResult(option.getResult());
                        vo.setScore(option.getScore());
                        vo.setType(option.getType());
                        list.add(vo);
                    }
                    VoteAnalysisAdapter votes = new VoteAnalysisAdapter(this, list);
                    listView.setAdapter(votes);
                }

                // Attached for every question type. A tap opens the full-screen viewer on the
                // question url, and the no-history flag keeps that viewer off the back stack once
                // it is left.
                iv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_context, SimpleImageViewerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra("imageurl", examQuestion.getUrl());
                        startActivity(intent);
                    }
                });
            }


            ll_resultList.addView(voteContent);
        }
    }


    /**
     * 投票人数
     */
    public void getVoteNum() {
        // Sent as a string built from the same numeric id.
        HttpUtils.getVotePeopleNum("" + id, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray, String msg) {
                super.onSuccess(jsonArray, msg);
                if (jsonArray.length() > 0) {
                    try {
                        // Only the last element of the array is read; any earlier entries are
                        // ignored.
                        ExamResultVo resultBean = JsonUtils.jsonToObject(jsonArray.get(jsonArray.length() - 1).toString(), ExamResultVo.class);
                        if (resultBean != null) {
                            // Both a null bean and a null count show "0".
                            if (resultBean.getFinishedUserCount() != null) {
                                join_num.setText("" + resultBean.getFinishedUserCount());
                            } else {
                                join_num.setText("0");
                            }
                        } else {
                            join_num.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null when no question has audio. Every player made, playing or paused, is stopped
        // and released.
        if (quesPlayers != null) {
            for (Player player : quesPlayers) {
                if (player != null) {
                    player.stop();
                    player.player.release();
                }
            }
        }
    }
}
