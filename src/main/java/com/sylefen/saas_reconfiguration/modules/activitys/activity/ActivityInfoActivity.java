/*
 * Shows one activity's details, passed in as an intent extra, above a paged list of its comments,
 * and lets the user post comments or replies through a CommentWidget. getMessage loads one page
 * into the comments list shared with the adapter. Pull-to-refresh and posting reset to page 1 and
 * replace the list, while load-more appends the next page. onResume re-queries whether the user
 * has taken part and switches the participate button to its joined look. For activities of type
 * LINK a raffle query may reveal a shaking icon that opens a RaffleWindow.
 */
package com.sylefen.saas_reconfiguration.modules.activitys.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.CornerUtil;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityDetailInfoVo;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityInfoVo;
import com.sylefen.saas_reconfiguration.modules.activitys.utils.ActivityUtils;
import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.CommentWidget.CommentWidget;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader.HeaderListener;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView.IXListViewListener;
import com.sylefen.saas_reconfiguration.modules.comments.adapter.CourseCommentAdapter;
import com.sylefen.saas_reconfiguration.modules.comments.bean.CommentVo;
import com.sylefen.saas_reconfiguration.modules.comments.bean.NewCommentVo;
import com.sylefen.saas_reconfiguration.modules.comments.utils.SendComment;
import com.sylefen.saas_reconfiguration.modules.comments.utils.SendComment.Refresh;
import com.sylefen.saas_reconfiguration.modules.comments.utils.SendComment.SendReply;
import com.sylefen.saas_reconfiguration.modules.raffle.pop.RaffleWindow;
import com.sylefen.saas_reconfiguration.modules.raffle.pop.RaffleWindow.RaffleActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/***
 * 活动信息
 * 
 */

public class ActivityInfoActivity extends SchoActivity implements SendReply {

	@BindView(id = R.id.list_act_info)
	private XListView list_act_info;
	// header
	private View list_header;
	private TextView tv_title;
	/**
	 * Current reply target; while set together with isReply, a sent comment uses its commentId as
	 * parent instead of "0".
	 */
	private NewCommentVo comment;
	private TextView tv_time, tv_all_message;
	private TextView tv_content;
	private Button bt_participate;
	private View view1;
	/**
	 * Owned by this activity but shown by the adapter, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<NewCommentVo> comments = new ArrayList<NewCommentVo>();
	@BindView(id = R.id.ll_header)
	private NormalHeader ll_header;
	/**
	 * 1-based page index sent to the server; reset to 1 on refresh and after posting, and raised
	 * by one on load-more.
	 */
	private int page = 1;
	private int pageSize = 10;
	/** 活动信息对象 **/
	private ActivityDetailInfoVo actinfo;
	/**
	 * Sent unchanged with every comment request; nothing in this class reassigns it.
	 */
	private int commentstate = 1;
	private LinearLayout new_view, up_view;
	private TextView new_text, up_text;
	private View new_bottom_view, up_bottom_view;
	@BindView(id = R.id.comment_widget)
	private CommentWidget comment_widget;
	private boolean isReply = false;
	private CourseCommentAdapter adapter;

	/**
	 * The default holds only until initData replaces it with the intent extra, which becomes null
	 * if the extra is absent.
	 */
	private String enterObjType = "ACTLIST";
	private String enterObjId = "";

	@Override
	public void setRootView() {
		setContentView(R.layout.act_activity_info);
	}

	@Override
	public void initData() {
		super.initData();
		// Precondition: the extra must be present, because initView, initActivityDetail and
		// getMessage all dereference actinfo.
		actinfo = (ActivityDetailInfoVo) getIntent().getSerializableExtra("actinfo");
		enterObjType = getIntent().getStringExtra("enterObjType");
		enterObjId = getIntent().getStringExtra("enterObjId");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		// initView must run first, since initActivityDetail writes into header views that initView
		// inflates.
		initActivityDetail(actinfo);
		ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
		getMessage();
	}

	private void initView() {
		ll_header.initView(R.drawable.form_back, getString(R.string.activity_info), null, new HeaderListener() {

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}
		});
		comment_widget.setModel(true, false, false);
		// Drafts are keyed by activity id, so each activity keeps its own unsent text.
		comment_widget.setDraftId(actinfo.getActivityId());// 设置草稿标记id
		comment_widget.setSendAction(new OnClickListener() { // 发表评论
					@Override
					public void onClick(View v) {
						// The dialog is shown before validation, so each failing branch below must
						// dismiss it itself.
						ToastUtils.showProgressDialog(ActivityInfoActivity.this, "发表中...");
						// Object type "6" is used for both cases; a reply passes the target's
						// commentId as parent, and a top-level comment passes "0".
						if (isReply) {
							if (comment != null && !Utils.isEmpty(actinfo.getActivityId())) {
								sendComment("6", actinfo.getActivityId(), comment.getCommentId());
							} else {
								ToastUtils.dismissProgressDialog();
								ToastUtils.showToast(ActivityInfoActivity.this,
										getString(R.string.study_courseInfo_reviewEmpty));
							}
						} else {
							if (!Utils.isEmpty(actinfo.getActivityId())) {
								sendComment("6", actinfo.getActivityId(), "0");
							} else {
								ToastUtils.dismissProgressDialog();
								ToastUtils.showToast(ActivityInfoActivity.this,
										getString(R.string.study_courseInfo_reviewEmpty));
							}
						}
					}
				});

		comment_widget.setCancelAction(new OnClickListener() { // 删除当前回复目标

					@Override
					public void onClick(View v) {
						// Dropping the target makes the next send a top-level comment.
						comment = null;
						isReply = false;
					}
				});
		list_header = LayoutInflater.from(this).inflate(R.layout.header_activity_info, null);
		tv_title = (TextView) list_header.findViewById(R.id.tv_title);
		tv_time = (TextView) list_header.findViewById(R.id.tv_time);
		bt_participate = (Button) list_header.findViewById(R.id.bt_participate);
		CornerUtil.setButtonColor(bt_participate, this);
		// The activity itself handles the click; onClick dispatches on the view id.
		bt_participate.setOnClickListener(this);

		// An activity already passed gets the raffle check and the joined look at once, without
		// waiting for onResume.
		if (actinfo.getIsPassed() > 0) {
			checkRaffleActivity();
			bt_participate.setBackgroundResource(R.drawable.btn_act_info_advertising);
			bt_participate.setText("已参与活动");
		}
		tv_content = (TextView) list_header.findViewById(R.id.tv_content);
		view1 = list_header.findViewById(R.id.view1);
		view1.setBackgroundColor(ThemeUtils.getThemeColor(SaasApplication._app));
		tv_all_message = (TextView) list_header.findViewById(R.id.tv_all_message);
		list_act_info.addHeaderView(list_header);
		adapter = new CourseCommentAdapter(this, comments);
		adapter.setSendReply(this);
		list_act_info.setAdapter(adapter);
		list_act_info.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh shows the loading dialog and load-more does not; either way onFinish
				// dismisses it and stops both list indicators.
				page = 1;
				ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
				getMessage();
			}

			@Override
			public void onLoadMore() {
				page = page + 1;
				getMessage();
			}
		});
	}

	/** 点击事件 **/
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// 参加活动
		case R.id.bt_participate:
			// Participating also triggers the raffle check before leaving for the activity itself
			// through ActivityUtils.
			checkRaffleActivity();
			ActivityUtils.ActivityGoTo(_context, actinfo, enterObjType, enterObjId);
			break;

		default:
			break;
		}
	}

	@Override
	public void reply(CommentVo commentVo) {

	}

	@Override
	public void reply(NewCommentVo newcomment) {
		// Remembers the target and opens the input; anonymous authors get no "回复" hint, so the
		// widget keeps its previous hint.
		comment = newcomment;
		comment_widget.showInput(true, false, false);
		if (!"匿名".equals(newcomment.getUserName())) {
			comment_widget.setMainInputHint("回复" + newcomment.getUserName());
		}
		isReply = true;
	}

	private void initActivityDetail(ActivityDetailInfoVo actinfo) {
		tv_title.setText(actinfo.getActivityName());
		tv_time.setText("活动时间: " + Utils.formatDate2(actinfo.getBeginTime()) + " — "
				+ Utils.formatDate2(actinfo.getEndTime()));
		tv_content.setText(actinfo.getActivitydesc());
	}

	/**
	 * Fetches page `page` of size pageSize and merges it into comments. Load-more is enabled only
	 * when a full page arrives: with pageSize 10, 10 items enable it, while 7, an empty array, a
	 * string result or an error disable it.
	 */
	private void getMessage() {
		CommonCallback callback = new CommonCallback() {
			@Override
			public void onSuccess(JSONArray arr) {
				super.onSuccess(arr);
				// Only the first page clears the list, so a refresh replaces it and load-more
				// appends to it.
				if (page == 1) {
					comments.clear();
				}
				if (arr.length() > 0) {
					List<NewCommentVo> temp = JsonUtils.json2List(arr.toString(),
							new TypeToken<List<NewCommentVo>>() {
							}.getType());
					int length = temp.size();
					// A page longer than pageSize matches neither branch and leaves the load-more
					// state as it was.
					if (length < pageSize) {

						list_act_info.setPullLoadEnable(false);
					} else if (length == pageSize) {

						list_act_info.setPullLoadEnable(true);
					}

					comments.addAll(temp);
					adapter.notifyDataSetChanged();
				} else {
					list_act_info.setPullLoadEnable(false);
				}

			}

			@Override
			public void onSuccessStr(String objJson, String msgInfo) {
				super.onSuccessStr(objJson, msgInfo);
				list_act_info.setPullLoadEnable(false);
			}

			@Override
			public void onError(int errorNo, String strMsg) {
				super.onError(errorNo, strMsg);
				list_act_info.setPullLoadEnable(false);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				ToastUtils.dismissProgressDialog();
				onLoad();
			}
		};
		HttpUtils.getActivityComments(actinfo.getActivityId(), page, pageSize, commentstate, callback);
	}

	// 切换最新最热按钮的状态
	private void setNewAndUpState(int i) {
		if (i == 1) {
			new_text.setTextColor(ThemeUtils.getThemeColor(getApplicationContext()));
			new_bottom_view.setVisibility(View.VISIBLE);
			up_text.setTextColor(getResources().getColor(R.color.main_text));
			up_bottom_view.setVisibility(View.INVISIBLE);
		} else {
			new_text.setTextColor(getResources().getColor(R.color.main_text));
			new_bottom_view.setVisibility(View.INVISIBLE);
			up_text.setTextColor(ThemeUtils.getThemeColor(getApplicationContext()));
			up_bottom_view.setVisibility(View.VISIBLE);
		}
	}

	private void sendComment(String objType, String objId, String parentId) {
		// On success the view returns to page 1, drops the reply target and reloads the comments.
		// The widget reset is deferred 500 ms, while the reload starts at once.
		SendComment.sendComment(this, comment_widget.getInput(), objType, objId, parentId, new Refresh() {

			@Override
			public void refresh() {
				page = 1;
				comment = null;
				isReply = false;
				ToastUtils.dismissProgressDialog();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						comment_widget.reset();
					}
				}, 500);
				getMessage();
			}
		});
	}

	/** 停止刷新 **/
	private void onLoad() {
		// Both indicators are stopped whichever gesture started the load.
		list_act_info.stopRefresh();
		list_act_info.stopLoadMore();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the activity page refreshes the participation
		// state.
		if (actinfo != null) {
			HttpUtils.getActivityPassed(this.enterObjType, this.enterObjId, actinfo.getActivityId(),
					new HttpCallBack() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (!Utils.isEmpty(t)) {
								JSONObject jsonData = JsonUtils.getObject(t);
								boolean flag = jsonData.optBoolean("flag");
								String msg = jsonData.optString("msg");
								if (flag) {
									String result = jsonData.optString("result");
									// An empty result counts as 0. Only a positive value changes
									// the button, and this callback never switches it back.
									actinfo.setIsPassed(!Utils.isEmpty(result) ? Integer.parseInt(result) : 0);
									if (actinfo.getIsPassed() > 0) {
										bt_participate.setBackgroundResource(R.drawable.btn_act_info_advertising);
										bt_participate.setText("已参与活动");
									}
								} else {
									ToastUtils.showToast(_context, msg);
								}
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							showToast(getString(R.string.netWork_error));
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}
	}

	/* 抽奖的相关操作 */
	@BindView(id = R.id.iv_raffle_icon)
	private View mRaffleIcon;

	private void checkRaffleActivity() {
		// Only LINK activities are checked, always with the object type "HD".
		if ("LINK".equals(actinfo.getActivityType())) {
			HttpUtils.getRaffleForAction(actinfo.getActivityId(), "HD", new HttpCallBack() {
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
	}

	/**
	 * Shows the raffle icon only when the reply is non-empty, parses with flag true and carries a
	 * result that maps to an ActivityInfoVo. The click listener captures that object for the
	 * RaffleWindow.
	 */
	private void checkRaffleActivitySucceed(String jsonObject) {
		if (!StringUtils.isEmpty(jsonObject)) {
			final JSONObject jsonData = JsonUtils.getObject(jsonObject);
			if (jsonData != null) {
				boolean success = jsonData.optBoolean("flag");
				if (success) {
					String result = jsonData.optString("result");
					if (!Utils.isEmpty(result)) {
						final ActivityInfoVo activityInfoVo = JsonUtils.jsonToObject(result,
								ActivityInfoVo.class);
						if (activityInfoVo != null) {
							mRaffleIcon.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The icon is hidden as the window opens, so it cannot be
									// tapped twice; onRaffleFinished also clears its shake
									// animation.
									mRaffleIcon.setVisibility(View.GONE);
									new RaffleWindow(ActivityInfoActivity.this, mRaffleIcon.getRootView(),
											activityInfoVo, actinfo.getActivityId(), "HD", new RaffleActionListener() {

												@Override
												public void onRaffleFinished() {
													mRaffleIcon.clearAnimation();
													mRaffleIcon.setVisibility(View.GONE);
												}
											});
								}
							});
							mRaffleIcon.setVisibility(View.VISIBLE);
							mRaffleIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.raffle_icon_shake));
						}
					}
				}
			}
		}
	}

}
