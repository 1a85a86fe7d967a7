/*
 * Confirmation screen shown after a survey (type 4), vote (type 5) or evaluation (type 6) is
 * finished, chosen by the intent's "type". initData picks the title word, and for types 4 and 5 it
 * asks the server whether a raffle is attached to activitiesId. A positive answer reveals a
 * shaking icon that opens a RaffleWindow. The check button opens NotExamAnalysisActivity with the
 * same type and id for 4 and 5. For 6 it fetches an evaluation report and forwards to one of two
 * result screens by its comType, closing this screen.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.sylefen.saas_reconfiguration.modules.raffle.pop.RaffleWindow;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqResultVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.activity.EvaluationResultActivity;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * @Description: (调研、投票结果界面) 
 */

public class NotExamResultActivity extends SchoActivity {
	@BindView(id=R.id.ll_header)
	private NormalHeader header;
	@BindView(id=R.id.tv_complete)private TextView tv_complete;
	@BindView(click=true,id=R.id.bt_check)private Button bt_check;

	@BindView(id=R.id.iv_raffle_icon)private View mRaffleIcon;

	/**
	 * Set in initData and used by initView for the header and the completion sentence.
	 */
	private String title;
	/**
	 * Passed on to either evaluation result screen. It defaults to -1 when absent.
	 */
	private long examId;
	/**
	 * Read from the "activityId_gqbt" extra and used as the raffle lookup key and again by
	 * RaffleWindow.
	 */
	private String activitiesId;
	private int type;
	private long id;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.act_not_exam_result);
	}
	
	@Override
	public void initData() {
		super.initData();
		type = getIntent().getIntExtra("type", -1);
		id = getIntent().getLongExtra("id", 0l);
		examId = getIntent().getLongExtra("examId", -1);
		activitiesId = getIntent().getStringExtra("activityId_gqbt");
		// Only surveys and votes look up a raffle; evaluations never show the icon.
		switch (type) {
		case 4:
			title = "调研";
			checkRaffleActivity();
			break;
		case 5:
			title = "投票";
			checkRaffleActivity();
			break;
		case 6:
			title = "测评";
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_check://查看结果
            Intent intent;
            // Types 4 and 5 open the analysis screen directly. Type 6 needs a network round trip
            // before it can navigate.
            switch (type) {
                case 4:
                case 5:
                    intent = new Intent(this, NotExamAnalysisActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    break;
                case 6:
                    getEvaluationResult();
                    break;
                default:
                    break;
            }
			break;
		}
	}

	/**
	 * 
	 *  @Title:initView
	 *  @Description: 初始化视图
	 *  void
	 */
	private void initView() {
		header.initView(R.drawable.form_back, title+"详情", null, new NormalHeader.HeaderListener(){
			@Override
			public void onLeftClick(View view) {
				finish();
			}

			@Override
			public void onRightClick(View view) {
			}});
		tv_complete.setText("你已完成本次"+title);
		CornerUtil.setButtonColor(bt_check, _context);
	}

	private void getEvaluationResult(){
		final String examUserInfoId = "";

		ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
		HttpUtils.getQueryCpCpqUserReport(examUserInfoId, "" + id, new CommonCallback() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				// comType 1 opens the EvaluationResultActivity from the old package and comType 2
				// the one from the activity package, each finishing this screen. Any other comType
				// does nothing.
				if (json.length() > 0) {
					CpCpqResultVo cpCpqResultVo = JsonUtils.jsonToObject(json.toString(), CpCpqResultVo.class);
					if (cpCpqResultVo.getComType() == 1){
						Intent intent = new Intent(_context, EvaluationResultActivity.class);
						intent.putExtra("cpCpqResultVo", cpCpqResultVo);
						intent.putExtra("examId", examId);
						startActivity(intent);
						finish();
					}else if (cpCpqResultVo.getComType() == 2){
						Intent intent = new Intent(_context, com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity.EvaluationResultActivity.class);
						intent.putExtra("cpCpqResultVo", cpCpqResultVo);
						intent.putExtra("examId", examId);
						startActivity(intent);
						finish();
					}
				} else {
					// An empty report only shows a notice. Unlike the analysis screen, dismissing
					// it keeps this screen open so the user can try again.
					final SchoDialog dialog = new SchoDialog(_context, 1, "提示", "结果分析中...\n请稍后再来","知道了", "");
					dialog.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onError(int code, String msg) {
				super.onError(code, msg);
				// A failed request shows the same dismiss-only notice as an empty report.
				final SchoDialog dialog = new SchoDialog(_context, 1, "提示", "结果分析中...\n请稍后再来","知道了", "");
				dialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			// Runs after success or error, so the progress dialog opened above is always cleared
			// here.
			@Override
			public void onFinish() {
				super.onFinish();
				ToastUtils.dismissProgressDialog();
			}
		});
	}
	
	private void checkRaffleActivity(){
		// The same "HD" literal is also passed to RaffleWindow, so the lookup and the window use
		// the same code.
		HttpUtils.getRaffleForAction(activitiesId, "HD", new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				checkRaffleActivitySucceed(t);
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// A failed lookup is silent, and the icon keeps its layout visibility.
				super.onFailure(errorNo, strMsg);
			}
		});
	}
	
	private void checkRaffleActivitySucceed(String data) {
		// The icon appears only if the text is non-empty, parses to an object, "flag" is true, and
		// "result" is non-empty and maps to an ActivityInfoVo.
		if (!StringUtils.isEmpty(data)) {
			JSONObject jsonData = JsonUtils.getObject(data);
			if (jsonData != null) {
				boolean success = jsonData.optBoolean("flag");
				if (success) {
					String result = jsonData.optString("result");
					if (!Utils.isEmpty(result)) {
						final ActivityInfoVo activityInfoVo = JsonUtils.jsonToObject(result, ActivityInfoVo.class);
						if (activityInfoVo != null) {
							mRaffleIcon.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The icon is hidden as soon as it is tapped, and the window's
									// finish callback also stops its animation and keeps it
									// hidden.
									mRaffleIcon.setVisibility(View.GONE);
									new RaffleWindow(NotExamResultActivity.this, mRaffleIcon.getRootView(), activityInfoVo, activitiesId, "HD",new RaffleWindow.RaffleActionListener() {
										@Override
										public void onRaffleFinished() {
											mRaffleIcon.clearAnimation();
											mRaffleIcon.setVisibility(View.GONE);
										}
									});
								}
							});
							mRaffleIcon.setVisibility(View.VISIBLE);
							// The shake animation starts only after the icon is made visible and
							// its click listener is in place.
							mRaffleIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.raffle_icon_shake));
						}
					}
				}
			}

		}
	}
}
