/*
 * Shows one class question with its answers and lets the user post a new answer or a reply to an
 * answer. initData reads the QuestionVo from the intent. initWidget builds the question block as
 * the list's header view, wires paging, the sort tabs and the bottom CommentWidget, then fills the
 * header and fetches page one. Answers arrive page by page from getClassComments into the shared
 * list that CommentsAdapter renders, and page, hot and list are shared between the pull listeners,
 * the tab switches and the post callbacks. A send with pictures uploads them first and calls
 * commitRely only once the count of returned URLs matches the count of picked pictures; commitRely
 * posts a reply if reply set a target comment, otherwise a new answer.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.base.view.CommentWidget.CommentWidget;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.circle.activity.CirclePictureViewerActivity;
import com.sylefen.saas_reconfiguration.modules.circle.emoji.SmileUtils;
import com.sylefen.saas_reconfiguration.modules.circle.util.CircleRepeatCheckUtils;
import com.sylefen.saas_reconfiguration.modules.comments.adapter.CommentsAdapter;
import com.sylefen.saas_reconfiguration.modules.comments.bean.CommentVo;
import com.sylefen.saas_reconfiguration.modules.comments.bean.NewCommentVo;
import com.sylefen.saas_reconfiguration.modules.comments.utils.SendComment;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.QuestionVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Registered with the adapter as its SendReply, so the adapter can call reply with the answer the
 * user wants to respond to.
 */
public class ClassQaActivity extends SchoActivity implements SendComment.SendReply {

	@BindView(id = R.id.ll_header)
	private NormalHeader header;
	private QuestionVo qaClass = null;
	private String subjectId;

	private XListView listView;
	private View headerView;
	private CommentsAdapter adapter;
	private ArrayList<CommentVo> list = new ArrayList<CommentVo>();
	// 默认都加载第一页
	private int page = 1;
	/**
	 * Each request asks for this many answers; a page returning fewer than this turns pull-up
	 * loading off.
	 */
	private int pageSize = 10;
	// 最热 (true) or 最新 (false, the first load) order of the answers
	private boolean hot = false;
	private TextView tv_title, tv_cancle, tv_send, tv_input_title;
	private LinearLayout layout_bottom_input; // 底部可以拉高或拉低的输入框
	private LinearLayout layout_btn_input; // 底部固定的监听触发输入框的布局
	private LinearLayout layout_emoji; // 表情列表
	private ImageView iv_expression; // 表情按钮
	private LinearLayout ll_niming; // 匿名按钮
	@BindView(id = R.id.layout_bottom)
	private CommentWidget layout_bottom;
	private CircleImageView userhead;
	private TextView tv_name, tv_createTime, tv_content;
	private LinearLayout layout_zan;
	private HorizontalScrollView hsc_sc;
	private ImageView iv01, iv02, iv03, iv04, iv05;

	private LinearLayout up_view, new_view;
	private TextView new_text, up_text, textViewNomalGray;
	private View new_bottom_view, up_bottom_view;

	/**
	 * The theme color marks the active sort tab, and grayColor (the main text color) marks the
	 * inactive one; both are read in initWidget.
	 */
	private int color;
	private int grayColor;

	private List<String> localUrls = new ArrayList<String>();// 原始图片路径集合
	/**
	 * Cleared before each batch of uploads and compared in size with localUrls to tell when every
	 * upload has returned.
	 */
	private List<String> uploadUrls = new ArrayList<String>();// 上传成功返回url集合

	/**
	 * Set by reply and cleared by the cancel action; while it is null, a send posts a new answer
	 * rather than a reply.
	 */
	private CommentVo comment;// 评论对象

	@Override
	public void setRootView() {
		setContentView(R.layout.act_classquestion_detile);
	}

	@Override
	public void initData() {
		super.initData();
		// The launching intent must carry an extras bundle; if Qaclass is absent, qaClass and
		// subjectId stay null.
		qaClass = (QuestionVo) getIntent().getExtras().get("Qaclass");
		if (qaClass != null) {
			subjectId = String.valueOf(qaClass.getSubjectId());
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		header.initView(R.drawable.form_back, "问答详情", null, new NormalHeader.HeaderListener() {

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.list_topic_desc);
		layout_bottom_input = (LinearLayout) findViewById(R.id.layout_bottom_input);
		layout_btn_input = (LinearLayout) findViewById(R.id.layout_btn_input);
		layout_emoji = (LinearLayout) findViewById(R.id.layout_emoji);
		iv_expression = (ImageView) findViewById(R.id.iv_expression);
		ll_niming = (LinearLayout) findViewById(R.id.ll_niming);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_input_title = (TextView) findViewById(R.id.tv_guandian);

		headerView = LayoutInflater.from(this).inflate(R.layout.class_separate_comment, null);
		userhead = (CircleImageView) headerView.findViewById(R.id.iv_course_mark);
		layout_zan = (LinearLayout) headerView.findViewById(R.id.layout_zan);
		tv_name = (TextView) headerView.findViewById(R.id.tv_title);
		tv_createTime = (TextView) headerView.findViewById(R.id.tv_create_time);
		tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		hsc_sc = (HorizontalScrollView) headerView.findViewById(R.id.hsc_sc);
		iv01 = (ImageView) headerView.findViewById(R.id.iv_01);
		iv02 = (ImageView) headerView.findViewById(R.id.iv_02);
		iv03 = (ImageView) headerView.findViewById(R.id.iv_03);
		iv04 = (ImageView) headerView.findViewById(R.id.iv_04);
		iv05 = (ImageView) headerView.findViewById(R.id.iv_05);
		up_view = (LinearLayout) headerView.findViewById(R.id.up_view);
		new_view = (LinearLayout) headerView.findViewById(R.id.new_view);
		new_text = (TextView) headerView.findViewById(R.id.new_text);
		up_text = (TextView) headerView.findViewById(R.id.up_text);
		new_bottom_view = headerView.findViewById(R.id.new_bottom_view);
		up_bottom_view = headerView.findViewById(R.id.up_bottom_view);
		textViewNomalGray = (TextView) headerView.findViewById(R.id.tv_topic_comment);

		listView.addHeaderView(headerView);
		// The adapter receives this same list instance, so later clear and addAll calls followed
		// by notifyDataSetChanged change what it shows; page is passed by value, so the adapter
		// keeps the value 1.
		adapter = new CommentsAdapter(this, list, page, subjectId);
		adapter.setSendReply(this);
		listView.setAdapter(adapter);

		tv_title.setText(getString(R.string.classmanager_classQaDetail_title));
		textViewNomalGray.setText(getString(R.string.classmanager_classQaDetail_input_title));

		layout_zan.setVisibility(View.GONE);
		ll_niming.setVisibility(View.GONE);
		up_view.setOnClickListener(this);
		new_view.setOnClickListener(this);
		userhead.setOnClickListener(this);

		color = ThemeUtils.getThemeColor(this);
		grayColor = this.getResources().getColor(R.color.main_text);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down restarts from the first page with an emptied list.
				page = 1;
				list.clear();
				loadCommentList();
			}

			@Override
			public void onLoadMore() {
				// Pull-up asks for the next page, whose answers are appended to list.
				page++;
				loadCommentList();
			}
		});
		layout_bottom.setModel(true, false, false);
		// The typing draft is keyed by the question's subject id, so each question keeps its own
		// draft.
		layout_bottom.setDraftId(qaClass.getSubjectId() + "");
		layout_bottom.setSendAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = layout_bottom.getInput().toString().trim();
				// Length is counted after trimming, so an input such as "  ok! " counts three
				// characters and only shows the error toast.
				if (content.length() < 5) {
					ViewInject.toast(getString(R.string.classquestion_commint_error));
				} else {
					// A text that the repeat checker reports as sent too recently is dropped, with
					// a toast.
					if (CircleRepeatCheckUtils.isCourseCommentRepeat(content)) {
						ToastUtils.showToast(_context, "您的发送速度太快了，歇会儿吧");
						return;
					}
					// Taken from the widget at send time; sendPhotos2Service and the upload
					// callbacks both depend on this field.
					localUrls = layout_bottom.getPicUrls();
					if (localUrls.size() > 0) {
						sendPhotos2Service(localUrls.toArray(new String[localUrls.size()]));
					} else {
						try {
							commitRely();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		layout_bottom.setCancelAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dropping the target means the next send posts a new answer instead of a reply.
				comment = null;
			}
		});
		if (Utils.listIsNullOrEmpty(qaClass.getImgURLs())) {
			hsc_sc.setVisibility(View.GONE);
		} else {
			initImageViews(qaClass.getImgURLs());
		}

		// The header is filled before the first page of answers is requested.
		initHeaderData();
		loadCommentList();
	}

	private void sendPhotos2Service(String[] filePaths) {
		// The progress dialog stays up until the last upload returns or any upload fails.
		ToastUtils.showProgressDialog(this, this.getString(R.string.circle_circlePost_uploadPicture));
		// 每次发送前清空上一次的上传结果
		uploadUrls.clear();
		// All uploads start at once; their callbacks can arrive in any order.
		for (String filePath : filePaths) {
			sendPhoto2Service(filePath);
		}
	}

	/** 发送图片到服务器 **/
	private void sendPhoto2Service(String filePath) {
		CommonCallback callBack = new CommonCallback() {

			@Override
			public void onSuccessStr(String url) {
				super.onSuccessStr(url);
				uploadUrls.add(url);
				// Completion is detected by count alone: with three pictures, the post fires on
				// the third successful callback, whatever order the URLs arrived in.
				if (uploadUrls.size() == localUrls.size()) {
					// 都返回
					String[] ss = uploadUrls.toArray(new String[uploadUrls.size()]);
					try {
						ToastUtils.dismissProgressDialog();
						commitRely();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int errorNo, String strMsg) {
				super.onError(errorNo, strMsg);
				ViewInject.toast("上传失败...");
				ToastUtils.dismissProgressDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		};

		HttpUtils.sendPostPicture(filePath, callBack);
	}

	private void commitRely() {
		// A target comment set through reply sends the text as a reply to that answer's id;
		// otherwise the text goes out as a new answer on the subject.
		if (comment != null) {
			submitOtherComment(layout_bottom.getInput().toString(), comment.getCommentId());
		} else {
			submitComment();
		}
	}

	@Override
	public void reply(CommentVo comment) {
		this.comment = comment;
		// Opens the bottom input so the user can type the reply.
		layout_bottom.showInput(true, false, false);
	}

	@Override
	public void reply(NewCommentVo newComment) {
	}

	private void submitOtherComment(String content, String targetId) {
		HttpUtils.postclassquestion(subjectId, targetId, content, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// A response that JsonUtils cannot turn into an object is ignored.
				JSONObject json = JsonUtils.getObject(t);
				if (json != null) {
					ToastUtils.dismissProgressDialog();
					boolean flag = json.optBoolean("flag");
					String message = json.optString("msg");
					if (flag) {
						ViewInject.toast(getString(R.string.classmanager_classQaDetail_posted));
						// On success the answer list is emptied and reloaded, and the input is
						// reset half a second later.
						list.clear();
						loadCommentList();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// 发表成功，下部回复输入框全部清空
								layout_bottom.reset();
							}
						}, 500);
					} else {
						ViewInject.toast(message);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ToastUtils.dismissProgressDialog();
				ViewInject.toast("发表失败");
				// A failed post hands the repeat checker an empty entry, the same call that
				// submitComment makes on failure.
				CircleRepeatCheckUtils.setCourseComment("", 0);
			}
		});
	}

	private void submitComment() {
		// Posts the widget's current text untrimmed, as a top-level answer on subjectId.
		HttpUtils.postClassComment(layout_bottom.getInput().toString(), subjectId, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = JsonUtils.getObject(t);
				if (json != null) {
					ToastUtils.dismissProgressDialog();
					boolean flag = json.optBoolean("flag");
					String message = json.optString("msg");
					if (flag) {
						ViewInject.toast(_context, "发表成功");
						list.clear();
						loadCommentList();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 发表成功，下部回复输入框全部清空
								layout_bottom.reset();
							}
						}, 500);
					} else {
						ViewInject.toast(message);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Unlike the reply path, this failure handler does not call super.onFailure.
				showToast(getString(R.string.netWork_error));
				ToastUtils.dismissProgressDialog();
				CircleRepeatCheckUtils.setCourseComment("", 0);
			}
		});
	}

	private void loadCommentList() {
		ToastUtils.showProgressDialog(this, this.getString(R.string.loading_tips));
		HttpUtils.getClassComments(subjectId, page, pageSize, hot, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				JSONObject json = JsonUtils.getObject(t);
				if (json != null) {
					// Clearing only for page one lets a refresh or tab switch replace the answers,
					// while later pages append to them.
					if (page == 1) {
						list.clear();
					}
					JSONArray jsonArr = json.optJSONArray("result");
					ToastUtils.dismissProgressDialog();
					// Stops the refresh and load-more indicators before the rows are added.
					onLoad();
					if (jsonArr != null && jsonArr.length() > 0) {
						List<CommentVo> arrayList = new ArrayList<CommentVo>();
						arrayList = JsonUtils.json2List(jsonArr.toString(), new TypeToken<ArrayList<CommentVo>>() {
						}.getType());

						int count = arrayList.size();
						// With pageSize 10, a page of 7 answers disables pull-up as the last page,
						// while a full page of 10 keeps it enabled.
						if (count < pageSize) {
							listView.setPullLoadEnable(false);
						} else if (count == pageSize) {
							listView.setPullLoadEnable(true);
						}
						list.addAll(arrayList);
						adapter.notifyDataSetChanged();
					} else {
						// An empty or missing result array also ends paging.
						listView.setPullLoadEnable(false);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ToastUtils.dismissProgressDialog();
				ViewInject.toast("抱歉，评论加载失败！");
				onLoad();
				// After a failed load, pull-up stays off until a later load returns a full page.
				listView.setPullLoadEnable(false);
			}
		});
	}

	private void onLoad() {
		// Both indicators are stopped, whichever gesture started the load.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void initHeaderData() {
		if (qaClass != null) {
			tv_createTime.setText(Utils.format(qaClass.getCreateDate()));
			tv_content.setText(qaClass.getContent());
			// Emoji conversion runs after setText, on the view that now holds the question text.
			SmileUtils.transSmils(this, tv_content);
			// Without a user, the name and avatar views keep their layout defaults.
			if (qaClass.getUser() != null) {
				tv_name.setText(qaClass.getUser().getNickName());
				ImageUtils.LoadAvatar(userhead, qaClass.getUser().getAvasterURL(), qaClass.getUser().getSex());
			}
			if (qaClass.getImgURLs() != null && qaClass.getImgURLs().size() > 0) {
				initImageViews(qaClass.getImgURLs());
			} else {
				hsc_sc.setVisibility(View.GONE);
			}

		}
	}

	private void initImageViews(final ArrayList<String> imgURLs) {
		hsc_sc.setVisibility(View.VISIBLE);
		// Five fixed image slots: URL i goes to slot i, and only the first five URLs get a slot.
		List<ImageView> picList = new ArrayList<ImageView>();
		picList.add(iv01);
		picList.add(iv02);
		picList.add(iv03);
		picList.add(iv04);
		picList.add(iv05);
		// 最多只有5个图片位置
		for (int i = 0; i < imgURLs.size() && i < picList.size(); i++) {
			ImageUtils.LoadImgWithErr(picList.get(i), imgURLs.get(i), R.drawable.default_img);
			final int position = i;
			picList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassQaActivity.this, CirclePictureViewerActivity.class);
					Bundle bundle = new Bundle();
					// The viewer always gets the full URL list, even when more than five images
					// exist, and opens at the tapped index.
					bundle.putStringArrayList("imgURLs", imgURLs);
					// The index is sent as a string, e.g. "2" for the third slot.
					bundle.putString("position", position + "");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		// Slots past the last URL are hidden: with 3 URLs, slots 3 and 4 go GONE; with five or
		// more, none are hidden.
		for (int i = imgURLs.size(); i < 5; i++) {
			picList.get(i).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the two sort tabs switch the answer order; any other registered view falls
		// through to default.
		int id = v.getId();
		switch (id) {
		case R.id.up_view:
			changeHotView();
			break;

		case R.id.new_view:
			changeNewView();
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the "up" tab in the theme color and greys the other, then reloads from page 1,
	 * hottest first.
	 */
	private void changeHotView() {
		new_text.setTextColor(grayColor);
		new_bottom_view.setBackgroundColor(grayColor);
		new_bottom_view.setVisibility(View.GONE);
		up_bottom_view.setVisibility(View.VISIBLE);
		up_bottom_view.setBackgroundColor(color);
		up_text.setTextColor(color);
		hot = true;
		// Resetting page to 1 makes the load's success handler clear list before adding, so the
		// previous order's answers are replaced, not appended.
		page = 1;
		loadCommentList();
	}

	/**
	 * Mirror of changeHotView: highlights the "new" tab and reloads from page 1, newest first.
	 */
	private void changeNewView() {
		new_text.setTextColor(color);
		new_bottom_view.setBackgroundColor(color);
		up_bottom_view.setBackgroundColor(grayColor);
		up_bottom_view.setVisibility(View.GONE);
		new_bottom_view.setVisibility(View.VISIBLE);
		up_text.setTextColor(grayColor);
		hot = false;
		// Same reset as in changeHotView, now requesting newest first.
		page = 1;
		loadCommentList();
	}
}
