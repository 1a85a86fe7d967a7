/*
 * Shows the analysis list for one exam and opens a detail screen for a tapped question. initData
 * reads the exam id and course name from the launching Intent, and initWidget then builds the
 * header, the list adapter and the styled tip text, and calls setData. setData loads results for
 * that id under a progress dialog. A non-empty JSON array becomes the adapter's question list. An
 * empty array or an error calls showBack, which shows a blocking notice and closes the screen.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.examination.ExamUtils;
import com.sylefen.saas_reconfiguration.modules.examination.adapter.ExamAnalysisAdpter;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamPaperQuestionsVo;

import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

public class ExamAnalysisActivity extends SchoActivity {
	@BindView(id = R.id.normal_head)
	private NormalHeader header;
	@BindView(id = R.id.tips)
	private TextView tips;
	@BindView(id = R.id.question_list)
	private ListView lv_questionList;

	/**
	 * Exam id from the Intent extra "id"; it defaults to 0 when the extra is absent, and it is the
	 * key sent to the results request.
	 */
	private long id;
	private String name;
	ExamAnalysisAdpter adapter;
	List<ExamPaperQuestionsVo> mList;

	@Override
	public void setRootView() {
		setContentView(R.layout.act_exam_analysis);
	}

	@Override
	public void initData() {
		super.initData();
		// These must run before initWidget, because setData sends id and the item click forwards
		// name.
		id = getIntent().getLongExtra("id", 0);
		name = getIntent().getStringExtra("name");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		header.initView(R.drawable.form_back, getString(R.string.classmanager_examAnalysis_title), 0, new NormalHeader.HeaderListener() {
			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}
		});
		adapter = new ExamAnalysisAdpter(_context);
		lv_questionList.setAdapter(adapter);
		// The adapter is created first because the request callback writes into it through
		// adapter.setData.
		setData();
		lv_questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_context, ExamAnalysisDetailActivity.class);
				intent.putExtra("pos", position);
				// The detail screen uses size and pos to show progress, so pos 0 of 10 items
				// appears as "1/10".
				intent.putExtra("size", adapter.getCount());
				intent.putExtra("name", name);
				// The detail screen reads this extra back as a Serializable ExamQuestionVo, so
				// adapter items must be that type.
				intent.putExtra("questionBean", adapter.getItem(position));
				startActivity(intent);
			}
		});
		SpannableString ss = new SpannableString(getString(R.string.exam_analysis_tips2));
		// Span offsets are fixed character positions, so the tip string resource must be at least
		// 19 characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(0xFFF94825), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable d = getResources().getDrawable(R.drawable.exam_icon_ap);
		// The icon is scaled to three quarters with integer division, so a 40x40 drawable is drawn
		// at 30x30.
		d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 4, d.getIntrinsicHeight() * 3 / 4);
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, 18, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tips.setText(ss);
	}

	public void setData() {
		ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
		HttpUtils.getExamAnanlysisResult(id, new CommonCallback() {
			public void onSuccess(JSONArray json, String msg) {
				super.onSuccess(json, msg);
				// An empty array is treated like a failure, so the user never sees an empty list.
				if (json.length() > 0) {
					ToastUtils.dismissProgressDialog();
					// The JSON array is deserialized through a Gson TypeToken so the generic
					// element type is kept.
					mList = JsonUtils.json2List(json.toString(), new TypeToken<List<ExamPaperQuestionsVo>>() {}.getType());
					adapter.setData(ExamUtils.getQuestionList(mList));
				} else {
					showBack();
				}
			}

			@Override
			public void onError(int statusCode, String msg) {
				super.onError(statusCode, msg);
				showBack();
			}
		});
	}

	public void showBack() {
		// Both failure paths reach here, so the progress dialog opened in setData is always
		// closed.
		ToastUtils.dismissProgressDialog();
		final SchoDialog sd = new SchoDialog(_context, 1, "提示", "结果分析中...\n稍后再来", "知道了", "");
		// The dialog cannot be dismissed by back or an outside tap, so its button is the only way
		// out, and it also finishes the activity.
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
}
