/*
 * Shows courses grouped by column: one request fetches the columns, which become a row of
 * selectable text tabs in a horizontal scroller, and a second, paged request fills the list with
 * the selected column's courses. initView wires the header, list and back-to-top button, then
 * calls getColumnLs. When that request succeeds with columns, addSelection builds the tabs, loads
 * the first column's courses and selects tab 0. Tab clicks, pull-to-refresh and load-more all go
 * through getColumnCourseLs, using the shared page and columnId fields. The isRefresh flag carries
 * one progress dialog across both requests, and a back-to-top button fades in and out as the list
 * leaves and returns to its first row.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.course.adapter.CourseAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;
import com.sylefen.saas_reconfiguration.modules.study.bean.NewColumnVo;
import com.sylefen.saas_reconfiguration.modules.study.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 描述: 课程分类
 */
@SuppressLint("NewApi")
public class CourseTypeActivity extends SchoActivity{
	@BindView(id=R.id.ll_header)
    private NormalHeader ll_header;
	@BindView(id=R.id.rl_column)
    private RelativeLayout rl_column;
	@BindView(id=R.id.mRadioGroup_content)
	private LinearLayout mRadioGroup_content;
	@BindView(id=R.id.mColumnHorizontalScrollView)
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	@BindView(id=R.id.shade_right)
	public ImageView shade_right;
	@BindView(id=R.id.shade_left)
	public ImageView shade_left;
	@BindView(id=R.id.list_my_hadlearn)
    private XListView list_my_hadlearn;
	@BindView(id = R.id.top_btn)
	private Button top_btn;
	
    /** 选中的Tab*/
	private View selectedView;
	/**
	 * Fade animators for top_btn, loaded in initView; the fade-out end handler also makes the
	 * button unclickable.
	 */
	private ObjectAnimator animation_fade_in;
	private ObjectAnimator animation_fade_out;
	/**
	 * Set once the tabs have been built, so a second column response cannot add a duplicate row of
	 * tabs.
	 */
	boolean addTag1 = false;
	private CourseAdapter courseAdapter;
	/**
	 * Shared with courseAdapter: page-1 responses clear it and later pages append to it, so the
	 * adapter is notified after each change.
	 */
	private ArrayList<CourseItemBean> courseList = new ArrayList<CourseItemBean>();
    private int pageSize = 10;
	private int page = 1;
	/**
	 * Id of the column whose courses are listed; it stays null until the column list arrives.
	 */
	private String columnId = null;
	private int stateFlag = 0;
	private int columnSelectIndex = 0;
	/** 屏幕宽度*/
	private int mScreenWidth = 0;
	/**
	 * Intent extra sent as the showType of the column request; null is sent as an empty string.
	 */
	private String requsetCode;
    /**
     * True while this activity's progress dialog is open; it decides whether a request opens the
     * dialog and whether its callbacks close it.
     */
    private boolean isRefresh =false;
    /**
     * First visible position at the last idle scroll, compared with the current one so the fades
     * run only when the list crosses to or from its top row.
     */
    private int lastVisibleItemPosition=0;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.act_course_type);
	}
	
	@Override
	public void initData() {
		super.initData();
		// Screen width in pixels, used by the scroll view and by selectTab to centre the chosen
		// tab.
		mScreenWidth= DensityUtils.getScreenW(this);
		this.requsetCode = this.getIntent().getStringExtra("requsetCode");
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}
	
	/**
	 * 描述：初始化组件
	 */
	private void initView() {
		ll_header.initView(R.drawable.form_back, getString(R.string.course_type), null,
                new NormalHeader.HeaderListener() {
					
					@Override
					public void onRightClick(View view) {
					}
					
					@Override
					public void onLeftClick(View view) {
						finish();
					}
				});
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
		top_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_my_hadlearn.setSelection(0);
				if(!animation_fade_out.isRunning()){
					animation_fade_out.start();
				}
			}
		});
		// The animators must exist before the list can scroll or the button be clicked, because
		// both handlers start them without a null check.
		animation_fade_in = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.btn_top_fade_in);
		animation_fade_in.setTarget(top_btn);
		animation_fade_out = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.btn_top_fade_out);
		animation_fade_out.setTarget(top_btn);
		animation_fade_out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Recording the position here stops the scroll handler from fading the button out
				// again while the list rests at the top.
				lastVisibleItemPosition = list_my_hadlearn.getFirstVisiblePosition();
				top_btn.setClickable(false);
			}
		});
		courseAdapter = new CourseAdapter(this, courseList,pageSize);
        list_my_hadlearn.setAdapter(courseAdapter);
        list_my_hadlearn.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging; page 1 makes the response replace courseList instead of
                // appending.
                page = 1;
                // Only when no column has arrived do refresh and load-more request column "-1".
                if (TextUtils.isEmpty(columnId)) {
                    columnId = "-1";
                }
                getColumnCourseLs(columnId);
            }
            @Override
            public void onLoadMore() {
                // The page advances before the request, so the response is appended after the rows
                // already shown.
                page++;
                if (TextUtils.isEmpty(columnId)) {
                    columnId = "-1";
                }
                getColumnCourseLs(columnId);
            }
        });
        list_my_hadlearn.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is handled, so the button changes once a drag or fling has
				// settled.
				switch(scrollState) {
				case SCROLL_STATE_IDLE:
					if (list_my_hadlearn.getFirstVisiblePosition() == 0) {//已经滑到顶部了
						// Fades out only if the list was away from the top at the previous idle,
						// e.g. last 5 and now 0.
						if (lastVisibleItemPosition != 0) {
							animation_fade_out.start();
						}
					} else {
						// Away from the top the button is shown, but the fade-in and re-enabled
						// click happen only on leaving row 0, e.g. last 0 and now 4, not on moving
						// from 4 to 9.
						top_btn.setVisibility(View.VISIBLE);
						if (lastVisibleItemPosition == 0) {
							top_btn.setClickable(true);
							animation_fade_in.start();
						}
					}
					lastVisibleItemPosition = list_my_hadlearn.getFirstVisiblePosition();
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
        // Starts the chain: columns first, then the first column's courses.
        getColumnLs();
	}
	
	/**
	 * 获取题材课程信息
	 */
	private void getColumnCourseLs(String columnId) {
		// The first page opens the dialog only if none is open; when addSelection calls this, the
		// column request still holds the dialog, so no second one appears.
		if(page == 1 && !isRefresh){
			ToastUtils.showProgressDialog(CourseTypeActivity.this, getString(R.string.loading_tips));
			isRefresh = true;
		}
		HttpCallBack httpCallBack = new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isEmpty(t)) {
					JSONObject json = JsonUtils.getObject(t);
					// A page-1 response replaces the list, covering both a refresh and a switch to
					// another column.
					if(page == 1){
						courseList.clear();
					}
					onLoad();
					boolean flag = json.optBoolean("flag");
					String result = null;
					try {
						result = json.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String msg = json.optString("msg");
					if(flag){
						if(!StringUtils.isEmpty(result)){
							List<CourseItemBean> list = JsonUtils.json2List(result,new TypeToken<List<CourseItemBean>>() {
							}.getType());
							// A short page is the last one: with pageSize 10, 7 items turn
							// load-more off, while exactly 10 leave it on.
							int count = list.size();
							if(count < pageSize){
								list_my_hadlearn.setPullLoadEnable(false);
							}else if(count == pageSize){
								list_my_hadlearn.setPullLoadEnable(true);
							}
							courseList.addAll(list);
							courseAdapter.notifyDataSetChanged();
						}else{
							courseAdapter.notifyDataSetChanged();
							list_my_hadlearn.setPullLoadEnable(false);
						}
					}else{
						// The server reported failure; its msg is shown and paging stops.
						ToastUtils.showToast(_context, msg);
						list_my_hadlearn.setPullLoadEnable(false);
					}
				}else{
					list_my_hadlearn.setPullLoadEnable(false);
				}
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				showToast(getString(R.string.netWork_error));
				list_my_hadlearn.setPullLoadEnable(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog whichever request opened it, including the one left open by
				// getColumnLs.
				if(isRefresh){
					ToastUtils.dismissProgressDialog();
					isRefresh = false;
				}
				// An empty first page shows the no-content background behind the list.
				if(page == 1 && Utils.listIsNullOrEmpty(courseList)){
					list_my_hadlearn.setBackgroundResource(R.drawable.no_content_bg);
				}else{
					list_my_hadlearn.setBackgroundResource(R.drawable.none);
				}
				onLoad();
			}
		};
		HttpUtils.getColumnCourseLs(columnId,page,pageSize,httpCallBack);
	}

    /**
	 * 获取题材分类
	 */
	private void getColumnLs(){
		// Opens the shared dialog; on success with columns it stays open for the course request
		// that addSelection starts.
		if(!isRefresh){
			ToastUtils.showProgressDialog(CourseTypeActivity.this, getString(R.string.loading_tips));
			isRefresh = true;
		}
		CommonCallback httpCallBack = new CommonCallback(){
			@Override
			public void onSuccess(JSONArray jsonArray) {
				super.onSuccess(jsonArray);
				if (jsonArray != null && jsonArray.length() > 0) {
					List<NewColumnVo> list = JsonUtils.json2List(jsonArray.toString(), new TypeToken<List<NewColumnVo>>() {
					}.getType());
					int size = list.size();
					if(size <= pageSize){
						list_my_hadlearn.setPullLoadEnable(false);
					}else if(size == pageSize){
						list_my_hadlearn.setPullLoadEnable(true);
					}
					// Builds the tabs and triggers the first course load; the dialog is not closed
					// on this path.
					addSelection(list);
				}else{
					// No columns means no course request follows, so the dialog is closed here.
					if(isRefresh){
						ToastUtils.dismissProgressDialog();
						isRefresh = false;
					}
					list_my_hadlearn.setPullLoadEnable(false);
				}
			}

			@Override
			public void onError(int code, String msg) {
				super.onError(code, msg);
				if(isRefresh){
					ToastUtils.dismissProgressDialog();
					isRefresh = false;
				}
				list_my_hadlearn.setPullLoadEnable(false);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if(isRefresh){
					ToastUtils.dismissProgressDialog();
					isRefresh = false;
				}
				list_my_hadlearn.setPullLoadEnable(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Turns load-more off; a later course response sets it again from its page size.
				onLoad();
				list_my_hadlearn.setPullLoadEnable(false);
			}
		};
		String showType = requsetCode != null ? requsetCode : "";
		HttpUtils.getColumnLs(showType,httpCallBack);
	}
	
	private void addSelection(List<NewColumnVo> newColumnVo) {
		// Tabs are added at most once, because addTag1 is set before the loop.
		if(newColumnVo!=null && !addTag1){
			addTag1 = true;
			for (int i = 0; i < newColumnVo.size(); i++) {
				NewColumnVo newColumnVoTag = newColumnVo.get(i);
				addSelection(newColumnVoTag,i);
			}
			if (newColumnVo.size() > 0) {
                // The first column's id is kept, so refresh and load-more stay on tab 0.
                getColumnCourseLs(columnId = newColumnVo.get(0).getColumnId()+"");
			}
			// Centres and highlights tab 0 after every tab is in the container.
			selectTab(0);
		}
	}
	
	/**
	 * 描述：添加一个栏目标签
	 * @param newColumnVo
	 * @param index
	 */
	private void addSelection(NewColumnVo newColumnVo,int index) {
		// Margins and padding are raw pixel values, not density-scaled.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 8;
		params.rightMargin = 8;
		TextView columnTextView = new TextView(this);
		columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
		columnTextView.setGravity(Gravity.CENTER);
		columnTextView.setPadding(8, 5, 8, 5);
		// The view id is the tab index, and the tag holds the column that the click handler reads
		// to load its courses.
		columnTextView.setId(index);
		columnTextView.setText(newColumnVo.getColumnName());
		columnTextView.setTag(newColumnVo);
		columnTextView.setTextColor(this.getResources().getColorStateList(
				R.color.column_text_color));
		// Restores the highlight for the remembered selection while tabs are added.
		if (columnSelectIndex == index) {
			columnTextView.setSelected(true);
		}
		columnTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks every tab so only the clicked one stays selected, and centres it through
				// selectTab.
				for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
					View child = mRadioGroup_content.getChildAt(i);
					if (child != v)
						child.setSelected(false);
					else {
						child.setSelected(true);
						selectTab(i);
					}
				}
				// Reloads only when a different tab is clicked; tab 0 starts as selectedView, so
				// clicking it first does not reload.
				if(selectedView != v){
					selectedView = v;
					top_btn.setVisibility(View.GONE);
					onSelectCourseTag((NewColumnVo)v.getTag());
				}
			}
		});
		if(index == 0){
			selectedView = columnTextView;
		}
		// Adding at the index keeps the children in the same order as the column list.
		mRadioGroup_content.addView(columnTextView, index, params);
	}
	
	protected void onSelectCourseTag(NewColumnVo tag) {
		// Page 1 makes the response replace the current rows with the new column's courses.
		page = 1;
		columnId = tag.getColumnId()+"";
		getColumnCourseLs(columnId);
	}
	/**
	 * 选中的Tab项
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			// Centres the chosen tab: scrollX = left + width/2 - screen/2, e.g. left 600, width
			// 120 and screen 720 give 300, which puts the tab's centre at 360, mid-screen.
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// Marks only the chosen tab as selected, which matters when the selection comes from code
		// rather than a click.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	/**
	 * Ends both pull indicators; each course response and finish calls it.
	 */
	private void onLoad() {
		list_my_hadlearn.stopRefresh();
		list_my_hadlearn.stopLoadMore();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers a resume before initView has created the adapter.
		if(courseAdapter != null){
			courseAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
