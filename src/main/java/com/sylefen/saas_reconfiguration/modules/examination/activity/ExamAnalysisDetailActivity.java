/*
 * Shows the analysis of one exam question, passed in as a Serializable bean together with its
 * position, the total count and the course name. initData copies the Intent extras into fields,
 * and initWidget renders everything once. The question type picks how the answer is shown: an
 * option list for choice types, the user's text beside the reference for open types, and an inline
 * rebuilt title for fill-in-the-blank. A separate media type string decides whether an image, a
 * video thumbnail or an audio player appears. The Player created for audio is shared with onClick,
 * which toggles playback, and with onDestroy, which stops and releases it.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.MyListView;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SimpleImageViewerActivity;
import com.sylefen.saas_reconfiguration.modules.examination.ExamUtils;
import com.sylefen.saas_reconfiguration.modules.examination.Player;
import com.sylefen.saas_reconfiguration.modules.examination.SeekBarEvent;
import com.sylefen.saas_reconfiguration.modules.examination.adapter.ExamAnalysisOptionAdapter;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamQuestionVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.ui.BindView;

public class ExamAnalysisDetailActivity extends SchoActivity {
	@BindView(id = R.id.normal_head)
	private NormalHeader header;
	@BindView(id = R.id.exam_content_title)
	private TextView tv_contentTitle;
	@BindView(id = R.id.exam_content_progress)
	private TextView tv_contentProgress;
	@BindView(id = R.id.tv_quest_title1)
	private TextView tv_questionTitle;
	@BindView(id = R.id.iv_quest_1)
	private TextView tv_questionType;
	@BindView(id = R.id.lv_questions)
	private MyListView lv_optionList;
	@BindView(id = R.id.tv_answer)
	private TextView tv_answer;
	@BindView(id = R.id.tv_answer_analysis)
	private TextView tv_answerAnalysis;
	@BindView(id = R.id.tv_answer_analysis_str)
	private TextView tv_answerAnalysis_str;
	@BindView(id = R.id.image_content, click = true)
	private ImageView imageContent;
	@BindView(id = R.id.btn_video_play)
	private ImageView btnVideoPlay;
	@BindView(id = R.id.user_answer_area_str)
	private TextView userAnswerAreaStr;
	@BindView(id = R.id.user_answer_area)
	private TextView userAnswerArea;
	@BindView(id = R.id.voice_course_play, click = true)
	private ImageView iv_start;
	@BindView(id = R.id.voice_seekbar)
	private SeekBar seekBar;
	@BindView(id = R.id.ll_voice_course)
	private LinearLayout ll_voice;
	@BindView(id = R.id.course_has_play_tv)
	private TextView hastime;
	@BindView(id = R.id.course_all_play_tv)
	private TextView alltime;

	/**
	 * Total number of questions, used only for the "current/total" progress label.
	 */
	private int size;// 试题总数
	/**
	 * Zero-based index of this question; the label adds one to it.
	 */
	private int pos;// 当前试题角标
	private String resUrl;// 音频地址
	/**
	 * Question bean deserialized from the Intent; most initWidget steps dereference it, so it must
	 * be present.
	 */
	private ExamQuestionVo examQuestion;// 当前试题
	/**
	 * Only set for media type "5"; it stays null for other types.
	 */
	private Player player;
	private String name;// 课程名称

	@Override
	public void setRootView() {
		setContentView(R.layout.act_exam_analysis_detail);
	}

	@Override
	public void initData() {
		super.initData();
		size = getIntent().getIntExtra("size", 0);
		pos = getIntent().getIntExtra("pos", 0);
		name = getIntent().getStringExtra("name");
		examQuestion = (ExamQuestionVo) getIntent().getSerializableExtra("questionBean");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		header.initView(R.drawable.form_back, getString(R.string.classmanager_detailAnalysis_resolve), 0, new NormalHeader.HeaderListener() {
			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}
		});
		tv_contentTitle.setText(name);
		// A zero-based pos of 2 with size 10 displays "3/10".
		tv_contentProgress.setText((pos + 1) + "/" + size);
		tv_questionTitle.setText(examQuestion.getContent());
		// Types 1–3 list the options and show the computed standard answer. Types 4–5 reveal the
		// user's answer area and show the reference text. Type 6 rebuilds the title with the
		// answers filled in, and any other id leaves only the plain title.
		switch (examQuestion.getQuestionTypeId()) {
		case 1:
			tv_questionType.setText(getString(R.string.single_question));
			tv_questionType.setBackgroundResource(R.drawable.single_shape);
			lv_optionList.setAdapter(new ExamAnalysisOptionAdapter(_context, examQuestion.getExamQuestionOptionVos()));
			tv_answer.setText(ExamUtils.getStandAnswersStr(examQuestion));
			break;
		case 2:
			tv_questionType.setText(getString(R.string.multiple_question));
			tv_questionType.setBackgroundResource(R.drawable.multiple_shape);
			lv_optionList.setAdapter(new ExamAnalysisOptionAdapter(_context, examQuestion.getExamQuestionOptionVos()));
			tv_answer.setText(ExamUtils.getStandAnswersStr(examQuestion));
			break;
		case 3:
			tv_questionType.setText(getString(R.string.ture_or_false_question));
			tv_questionType.setBackgroundResource(R.drawable.true_or_false_shape);
			lv_optionList.setAdapter(new ExamAnalysisOptionAdapter(_context, examQuestion.getExamQuestionOptionVos()));
			tv_answer.setText(ExamUtils.getStandAnswersStr(examQuestion));
			break;
		case 4:
			tv_questionType.setText(getString(R.string.short_question));
			tv_questionType.setBackgroundResource(R.drawable.hybrid_shape);
			userAnswerAreaStr.setVisibility(View.VISIBLE);
			userAnswerArea.setVisibility(View.VISIBLE);
			userAnswerArea.setText(examQuestion.getResult());// 用户答案
			tv_answer.setText(examQuestion.getRefrence());// 正确答案
			break;
		case 5:
			tv_questionType.setText(getString(R.string.reading_comprehension_question));
			tv_questionType.setBackgroundResource(R.drawable.hybrid_shape);
			userAnswerAreaStr.setVisibility(View.VISIBLE);
			userAnswerArea.setVisibility(View.VISIBLE);
			userAnswerArea.setText(examQuestion.getResult());// 用户答案
			tv_answer.setText(examQuestion.getRefrence());// 正确答案
			break;
		case 6:
			tv_questionType.setText(getString(R.string.fill_question));
			tv_questionType.setBackgroundResource(R.drawable.fill_shape);
			String content = examQuestion.getContent();
			// String.split drops trailing empty pieces, so content ending with a blank marker
			// yields one piece per blank. Content that has text after the last marker yields one
			// extra piece.
			String[] contents = content.split("\\$spaces\\$");
			int blankNum = getBlankNum(content);
			// A null result becomes "", which splits to a single empty element, so the first blank
			// still gets an underlined placeholder.
			String user = examQuestion.getResult() == null ? "" : examQuestion.getResult();
			String[] users = user.split("@sc\\$ho@");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// Worked case: content "A<m>B<m>" with answers "x" and "y" gives pieces A and B, and
			// the loop builds A, underlined x, B, underlined y.
			for (int i = 0; i < contents.length; i++) {
				if (i < users.length) {
					// An empty answer is replaced by two spaces so the underline still has width
					// to draw.
					SpannableString span = new SpannableString(TextUtils.isEmpty(users[i]) ? "  " : users[i]);
					span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(contents[i]).append(span);
				} else if (i < blankNum) {
					SpannableString span = new SpannableString("  ");
					span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(contents[i]).append(span);
				} else {
					ssb.append(contents[i]);
				}
			}
			tv_questionTitle.setText(ssb);
			tv_answer.setText(transform(examQuestion.getRefrence()));
			break;
		}
		String audioTime = examQuestion.getAudioTime();
		// An existing player is reset to the first-play state at position zero, so the next tap
		// loads the URL again.
		if (player != null && player.player != null) {
			player.isFirstPlay = true;
			seekBar.setProgress(0);
			player.stop();
			hastime.setText("00:00");
		}
		if (!TextUtils.isEmpty(audioTime)) {
			// audioTime must be a whole number of seconds. 125 is shown as "/02:05", padded like
			// the played time.
			int audioTimeInt = Integer.parseInt(audioTime);
			alltime.setText("/" + Utils.formatTime(audioTimeInt));
		} else {
			alltime.setText("/00:00");
		}
		// A missing media type is treated as "1", which hides every media view.
		String quesType = examQuestion.getQuesType() == null ? "1" : examQuestion.getQuesType();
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
			ImageUtils.LoadImgWithErr(imageContent, examQuestion.getUrl(), R.drawable.default_img);
			break;
		case "3":
			ll_voice.setVisibility(View.GONE);
			imageContent.setVisibility(View.VISIBLE);
			// Type "3" shows the image with the play-button overlay on top, while type "2" shows
			// the image alone.
			btnVideoPlay.setVisibility(View.VISIBLE);
			ImageUtils.LoadImgWithErr(imageContent, examQuestion.getUrl(), R.drawable.default_img);
			break;
		case "4":
			ll_voice.setVisibility(View.GONE);
			imageContent.setVisibility(View.GONE);
			btnVideoPlay.setVisibility(View.GONE);
			break;
		case "5":
			ll_voice.setVisibility(View.VISIBLE);
			imageContent.setVisibility(View.GONE);
			btnVideoPlay.setVisibility(View.GONE);
			resUrl = examQuestion.getUrl();
			// The player is given the seek bar, both time labels and the play button, and
			// SeekBarEvent lets dragging the bar act on it. resUrl is kept so the first play can
			// load it.
			player = new Player(seekBar, alltime, hastime, iv_start);
			seekBar.setOnSeekBarChangeListener(new SeekBarEvent(player));
			break;
		}
		// With no description, both the analysis text and its label are hidden, so no empty
		// section is left.
		if (!TextUtils.isEmpty(examQuestion.getDescription())) {
			tv_answerAnalysis.setText(examQuestion.getDescription());
		} else {
			tv_answerAnalysis.setVisibility(View.GONE);
			tv_answerAnalysis_str.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.image_content:
			intent = new Intent(_context, SimpleImageViewerActivity.class);
			// NO_HISTORY keeps the image viewer off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("imageurl", examQuestion.getUrl());
			startActivity(intent);
			break;
		case R.id.voice_course_play:
			// The play button only shows for type "5", so player has been created when this branch
			// runs.
			if (player.player.isPlaying()) {
				player.isFirstPlay = false;
				iv_start.setImageResource(R.drawable.course_play);
				player.pause();
			} else {
				iv_start.setImageResource(R.drawable.loading_play);
				// The first play loads resUrl, and later taps resume the existing stream.
				// isFirstPlay is cleared so the URL is not reloaded.
				if (player.isFirstPlay) {
					player.isFirstPlay = false;
					player.playUrl(resUrl);
				} else {
					player.play();
				}
			}
			break;
		}
	}

	private String transform(String org) {
		// Answers joined by the separator become one list; "a", "b" becomes "a、b".
		String[] answers = org.split("@sc\\$ho@");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < answers.length; i++) {
			sb.append(answers[i]).append("、");
		}
		// The last character, the trailing "、", is removed. If the input contains no separator,
		// the single answer comes back unchanged.
		return sb.toString().substring(0, sb.length() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the audio type creates a player, so for other types there is nothing to stop or
		// release.
		if (player != null) {
			player.stop();
			player.player.release();
		}
	}

	/**
	 * 获取填空个数
	 */
	public int getBlankNum(String str) {
		// Counts occurrences of the blank marker in the question content, so "A<m>B<m>" gives 2.
		int num = 0;
		Pattern p = Pattern.compile("\\$spaces\\$");
		Matcher m = p.matcher(str);
		// find resumes after each match, so occurrences are counted without overlap.
		while (m.find()) {
			num++;
		}
		return num;
	}
}
