/*
 * Shows the user's collected courses in a paged, pull-to-refresh list that can also work as a
 * course picker. initData reads the picker flag and any already-checked courses from the launch
 * intent. initWidget then builds the header, the back-to-top animations, the adapter and the
 * listeners, and requests the first page. myCollection fetches the current `page` and merges it
 * into courseList, which CourseAdapter shares. In picker mode the header's right button returns
 * the adapter's checked courses as the activity result.
 */
package com.sylefen.saas_reconfiguration.modules.circle.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.circle.bean.CoursePickUtilsVo;
import com.sylefen.saas_reconfiguration.modules.course.adapter.CourseAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 
 * 功能描述：学习-我的收藏
 */
public class StudyCollectionActivity extends KJActivity {

	@BindView(id = R.id.my_collection_num)
	private TextView nums;

	@BindView(id = R.id.ll_header)
	private NormalHeader ll_header;


	@BindView(id = R.id.list_my_collection)
	private XListView list_my_collection;

	@BindView(id = R.id.top_btn, click = true)
	private Button toTopBtn;

	private CourseAdapter courseAdapter;

	/**
	 * Shared with CourseAdapter. It is cleared only when a page-1 response arrives and is appended
	 * to otherwise, so old rows stay visible until new data replaces them.
	 */
	private ArrayList<CourseItemBean> courseList = new ArrayList<CourseItemBean>();// 课程列表

	/**
	 * Page length sent to the server. It is also the test for load-more: 10 returned rows keep
	 * load-more on, while 7 turn it off.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page for the next request. Refresh resets it to 1, and load-more increments it
	 * before requesting.
	 */
	private int page = 1;
	/** 最后一个可见条目位置 */
	private int lastVisibleItemPosition = 0;

	/**
	 * Both animators target toTopBtn. The fade-out's end listener records the list position and
	 * makes the button unclickable.
	 */
	private ObjectAnimator animation_fade_in; // 渐显效果
	private ObjectAnimator animation_fade_out; // 渐隐效果

	private boolean isPickerMode = false;
	/**
	 * Courses checked before launch. They are handed to the adapter for display and are replaced
	 * by the adapter's selection in pickComplete.
	 */
	private List<CourseItemBean> mCheckedCourseList = new ArrayList<CourseItemBean>();

	@Override
	public void setRootView() {
		setContentView(R.layout.act_study_collection);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The picker flag is read only when the intent carries extras; without extras the
			// screen is a plain list.
			isPickerMode = getIntent().getBooleanExtra("pick_mode", false);
			if (bundle.containsKey("pick_course_vo")) {
				CoursePickUtilsVo coursePickUtilsVo = (CoursePickUtilsVo) getIntent().getSerializableExtra("pick_course_vo");
				if (coursePickUtilsVo.getCheckedCourseList() != null) {
					mCheckedCourseList.addAll(coursePickUtilsVo.getCheckedCourseList());
				}
			}
		}
	}

	@Override
	public void initWidget() {
		NormalHeader.HeaderListener listener = new NormalHeader.HeaderListener(){

			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
				pickComplete();
			}

		};
		// Only in picker mode does the header get a right-hand "确定" button, whose click calls
		// pickComplete.
		if (isPickerMode) {
			ll_header.initView(getString(R.string.userCenter_studyCollection_title), "确定", listener);
		} else {
			ll_header.initView(getString(R.string.userCenter_studyCollection_title), listener);
		}

		animation_fade_in = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.btn_top_fade_in);
		animation_fade_in.setTarget(toTopBtn);
		animation_fade_out = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.btn_top_fade_out);
		animation_fade_out.setTarget(toTopBtn);
		animation_fade_out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Stores the position reached after hiding, so the next idle scroll compares
				// against it.
				lastVisibleItemPosition = list_my_collection.getFirstVisiblePosition();
				toTopBtn.setClickable(false);
			}
		});

		// Sends the request for page 1; the response is merged into courseList asynchronously.
		myCollection();
		// The adapter holds the same courseList and mCheckedCourseList instances, so later changes
		// show after notifyDataSetChanged.
		courseAdapter = new CourseAdapter(StudyCollectionActivity.this, courseList, pageSize, isPickerMode, mCheckedCourseList);
		list_my_collection.setAdapter(courseAdapter);
		list_my_collection.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				myCollection();
			}

			@Override
			public void onLoadMore() {
				page++;
				myCollection();
			}
		});

		// ListView滚动监听
		list_my_collection.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only the idle state acts. At the top the button fades out if the previous idle
				// position was elsewhere. Away from the top it fades in only when the previous
				// idle position was 0. Example: idle at 5 after 0 fades in, then idle at 8 starts
				// no new animation.
				case SCROLL_STATE_IDLE:
					// 在最顶部，隐藏回到顶部按钮
					if (list_my_collection.getFirstVisiblePosition() == 0) {
						if (lastVisibleItemPosition != 0) { // 当回到顶部时，回到顶部按钮消失
							animation_fade_out.start();
						}
					} else {
						toTopBtn.setVisibility(View.VISIBLE); // 显示回到顶部按钮
						if (lastVisibleItemPosition == 0) {
							toTopBtn.setClickable(true); // 按钮可点击
							animation_fade_in.start(); // 播放动画
						}
					}
					// Saved for the next idle comparison.
					lastVisibleItemPosition = list_my_collection.getFirstVisiblePosition();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void myCollection() {
		ToastUtils.showProgressDialog(StudyCollectionActivity.this, getString(R.string.loading_tips));
		HttpCallBack callBack = new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty response body leaves the list, the load-more state and the count
				// untouched.
				if (!Utils.isEmpty(t)) {
					if (page == 1) {
						courseList.clear();
					}

					JSONObject json = JsonUtils.getObject(t);
					boolean flag = json.optBoolean("flag");
					String result = json.optString("result");
					String msg = json.optString("errorMsg");
					// Total collection count shown in nums; optInt gives 0 when the key is absent.
					int size = json.optInt("size");

					// 访问后台正常
					if (flag) {
						if (!Utils.isEmpty(result)) {
							List<CourseItemBean> list = JsonUtils.json2List(result, CourseItemBean[].class);
							int count = list.size();

							// An empty page still falls through to the count check: 0 < pageSize,
							// so load-more is disabled. A count above pageSize leaves the
							// load-more state unchanged.
							if (count <= 0) {
								ViewInject.toast(getString(R.string.getData_noContent));
							}

							// 判断是否可以加载
							if (count < pageSize) {
								list_my_collection.setPullLoadEnable(false);
							} else if (count == pageSize) {
								list_my_collection.setPullLoadEnable(true);
							}
							courseList.addAll(list);
							courseAdapter.notifyDataSetChanged();
						} else {
							ViewInject.toast(getString(R.string.getData_noContent));
							list_my_collection.setPullLoadEnable(false);
						}
					} else {
						ViewInject.toast(msg);
						list_my_collection.setPullLoadEnable(false);
					}
					// 当前页无数据时，显示无内容背景
					if (page == 1 && Utils.listIsNullOrEmpty(courseList)) {
						// The empty background appears only for page 1. Later pages always clear
						// it.
						list_my_collection.setBackgroundResource(R.drawable.no_content_bg);
					} else {
						list_my_collection.setBackgroundResource(R.drawable.none);
					}
					// Set even when flag is false, so a failed call writes whatever size the
					// server sent, or 0.
					nums.setText("" + size);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtils.showToast(getApplicationContext(), StudyCollectionActivity.this.getString(R.string.netWork_error));
				list_my_collection.setPullLoadEnable(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Placed in onFinish so that both success and failure stop the list's refresh/load
				// indicators and close the dialog.
				onLoad();
				ToastUtils.dismissProgressDialog();
			}
		};
		HttpUtils.getMyCourseCollection(page, pageSize, "", callBack);
	}

	/**
	 * 刷新或加载完成后停止列表的刷新和加载状态
	 */
	private void onLoad() {
		list_my_collection.stopRefresh();
		list_my_collection.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guards against the adapter not being created yet; otherwise it redraws, e.g. to reflect
		// check states.
		if (courseAdapter != null) {
			courseAdapter.notifyDataSetChanged();
		}
	}
	
	private void pickComplete() {
		// The result holds the adapter's checked courses under the same "pick_course_vo" key that
		// initData reads, so a caller can relaunch with the previous selection.
		mCheckedCourseList.clear();
		mCheckedCourseList.addAll(courseAdapter.getCheckedCourseList());
		setResult(RESULT_OK, new Intent().putExtra("pick_course_vo", new CoursePickUtilsVo(mCheckedCourseList)));
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_btn:
			// Jumps to the top and hides the button at once. Fade-out starts only if it isn't
			// already running, and its end listener then records the new first visible position.
			list_my_collection.setSelection(0);
			toTopBtn.setVisibility(View.GONE);
			if (!animation_fade_out.isRunning()) {
				animation_fade_out.start();
			}
			break;
		
		default:
			break;
		}
	}
}
