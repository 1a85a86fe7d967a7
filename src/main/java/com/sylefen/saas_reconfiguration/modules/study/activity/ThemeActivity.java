/*
 * Shows a column screen: a horizontal strip of labels fetched from the server, and a paged list
 * for the selected label. The label request runs first, and its content flag decides how the list
 * is loaded. For "CLASS" it loads series grouped under topics, five series per page, shown two
 * topics per row; for any other flag it runs a flat topic search, ten per page. Clicking a label,
 * pulling to refresh and loading more all go through loadTheme, which reads the shared selected
 * index, page number and page size. Every response path of a list request ends in
 * loadThemeFinished, which stops the list's refresh indicators and closes the progress dialog.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.study.adapter.ThemeAdapter;
import com.sylefen.saas_reconfiguration.modules.study.adapter.ThemeAdapterInSeries;
import com.sylefen.saas_reconfiguration.modules.study.adapter.ThemeAdapterInType;
import com.sylefen.saas_reconfiguration.modules.study.bean.ClassOrSeriesVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.NewSeriesVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;
import com.sylefen.saas_reconfiguration.modules.study.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class ThemeActivity extends SchoActivity {

	/** headerView */
	@BindView(id = R.id.ll_header)
	private NormalHeader mHeader;

	/** RadioGroup标签容器 */
	@BindView(id = R.id.rl_label)
	private RelativeLayout mRlLabel;
	/** 标签容器 */
	@BindView(id = R.id.mRadioGroupContent)
	private LinearLayout mRadioGroupContent;

	/**
	 * Gets the screen width, the label container, both shades and the label bar in initView, so it
	 * must be bound before that call.
	 */
	@BindView(id = R.id.mColumnHorizontalScrollView)
	private ColumnHorizontalScrollView mHorizontalScrollView;

	/** 左阴影部分 */
	@BindView(id = R.id.shade_left)
	public ImageView mShadeLeft;
	/** 右阴影部分 */
	@BindView(id = R.id.shade_right)
	public ImageView mShadeRight;

	/** 控件：querylistview的控件应该引用XListView自己定义的。要不然会把刷新Header和Footer添加上 */
	@BindView(id = R.id.lv_data)
	private XListView mLvData;
	/** 适配器 */
	private ThemeAdapter mAdapter;

	/** 标签数据模型 */
	private List<NewSeriesVo> mThemeLabelList;
	/** 当前选中的标签 */
	private int mCurrentCheckLabelIndex = 0;
	/** 课程数据源集合 */
	private List<NewTopicalVo> mThemeList;

	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** 单页数量 */
	private int mPageSize = 10;
	/** 当前页面数量 */
	private int mCurrentPageNo = 1;
	/** 专栏的类别 */
	private String type = "1";
	/** 跳转的类型 */
	private String mSearchType;

	public ThemeActivity() {
		// Both lists are created here, before initWidget, because initView hands mThemeList to the
		// first adapter and later loads only clear and refill that same list object.
		mThemeLabelList = new ArrayList<NewSeriesVo>();
		mThemeList = new ArrayList<NewTopicalVo>();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.act_theme);
	}

	@Override
	public void initWidget() {
		initView();
		loadThemeLabel();
	}

	private void initView() {
		mScreenWidth = DensityUtils.getScreenW(this);
		// The search button passes on the same column type used for the label and series requests.
		mHeader.initView(R.drawable.form_back, this.getIntent().getStringExtra("title"), R.drawable.course_search, new NormalHeader.HeaderListener() {

			@Override
			public void onLeftClick(View view) {
				finish();
			}

			@Override
			public void onRightClick(View view) {
				startActivity(new Intent(ThemeActivity.this, SeriesSearchActivity.class).putExtra("topicalColumnType", type));
			}
		});
		mLvData.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh starts again at page one; the success handlers clear the list only when
				// the page is one, so old rows are replaced instead of appended.
				mCurrentPageNo = 1;
				loadTheme(false);
			}

			@Override
			public void onLoadMore() {
				// No reset here: mCurrentPageNo was already moved on after the last full page, so
				// this asks for the next page.
				loadTheme(false);
			}
		});
		// Load-more stays off until a request returns a full page.
		mLvData.setPullLoadEnable(false);
		// The type-based adapter is only the first one; the series loader swaps in its own adapter
		// on its first non-empty result, and both work over mThemeList.
		this.mAdapter = new ThemeAdapterInType(this, mThemeList);
		this.mLvData.setAdapter(this.mAdapter);
		this.mHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroupContent, mShadeLeft, mShadeRight, mRlLabel);
	}

	/**
	 * 获取主题标签
	 * */
	private void loadThemeLabel() {
		String requestCode = getIntent().getStringExtra("requestCode");

		// This dialog stays up across the label request and the first list request; it is closed
		// by loadThemeFinished or by onError.
		ToastUtils.showProgressDialog(this, getString(R.string.xlistview_header_hint_loading));
		HttpUtils.getClassOrSeriesList(this.type, requestCode, new CommonCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				ClassOrSeriesVo classOrSeriesVo = JsonUtils.jsonToObject(json.toString(), ClassOrSeriesVo.class);
				// Any flag other than "CLASS", including null, selects the series mode.
				ThemeActivity.this.mSearchType = "CLASS".equals(classOrSeriesVo.getContentFlag()) ? "CLASS" : "SERIES";
				mThemeLabelList.clear();
				if (classOrSeriesVo.getContentInfo() != null) {
					mThemeLabelList.addAll(classOrSeriesVo.getContentInfo());
				}
				// Labels must exist before loadTheme, which uses mCurrentCheckLabelIndex (still 0)
				// as a position in mThemeLabelList.
				createLabelTextView();
				loadTheme(false);
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtils.dismissProgressDialog();
				// On failure the whole label bar is hidden and no list request is sent.
				mRlLabel.setVisibility(View.GONE);
				showToast(msg);
			}

			@Override
			public void onNetworkError(int code, String msg) {
				// Network failures reuse the error path, with a generic message in place of the
				// server's.
				onError(code, getString(R.string.netWork_error));
			}
		});
	}

	/**
	 * 创建主题标签
	 */
	private void createLabelTextView() {
		for (int i = 0; i < mThemeLabelList.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Margins and padding are plain pixel values, not scaled by density.
			params.leftMargin = 8;
			params.rightMargin = 8;
			TextView tvLabel = new TextView(this);
			tvLabel.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
			tvLabel.setGravity(Gravity.CENTER);
			tvLabel.setPadding(8, 5, 8, 5);
			tvLabel.setText(mThemeLabelList.get(i).getSeriesName());
			tvLabel.setTextColor(getResources().getColorStateList(R.color.column_text_color));
			tvLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkOnLabel(v);
				}
			});
			mRadioGroupContent.addView(tvLabel, params);
			// Only the first label starts selected, matching the initial index of 0.
			if (i == 0) {
				tvLabel.setSelected(true);
			}
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	private void checkOnLabel(View view) {
		// Clicking the label that is already selected does nothing, so it never triggers a
		// duplicate reload.
		if (!view.isSelected()) {
			int smoothWidthSum = 0;
			for (int i = 0; i < mRadioGroupContent.getChildCount(); i++) {
				View itemTvLabel = mRadioGroupContent.getChildAt(i);
				if (mRadioGroupContent.getChildAt(i) != view) {
					itemTvLabel.setSelected(false);
				} else {
					mCurrentCheckLabelIndex = i;
					itemTvLabel.setSelected(true);
					// Keeps the chosen label's centre plus 10 px, measured from its left edge
					// within the strip.
					smoothWidthSum = itemTvLabel.getLeft() + itemTvLabel.getWidth() / 2 + 10;
				}
			}
			// Scrolls so that centre sits mid-screen; for example, left 300, width 100 and screen
			// 1080 give 360 − 540 = −180, a negative target for labels near the start.
			mHorizontalScrollView.smoothScrollTo(smoothWidthSum - mScreenWidth / 2, 0);
			// The list is emptied and load-more turned off before the request, so rows of the
			// previous label never show under the new one.
			mThemeList.clear();
			this.mLvData.setPullLoadEnable(false);
			this.mAdapter.notifyDataSetChanged();
			mCurrentPageNo = 1;
			loadTheme(true);
		}
	}

	/**
	 * 加载课程数据
	 * 
	 * @param showLoadingDialog
	 */
	private void loadTheme(boolean showLoadingDialog) {
		// Without a label at the index no request is sent, so the loading ends here.
		if (mCurrentCheckLabelIndex >= mThemeLabelList.size()) {
			loadThemeFinished();
		}
		// The page size is set here because the success handlers compare the returned count
		// against it to decide whether another page exists.
		if ("CLASS".equals(this.mSearchType)) {
			mPageSize = 5;
			loadThemeInType(showLoadingDialog);
		} else {
			mPageSize = 10;
			loadThemeInSeries(showLoadingDialog);
		}
	}

	/**
	 * type=CLASS时，获取一级专栏课程数据
	 */
	private void loadThemeInType(boolean showLoadingDialog) {
		if (mCurrentCheckLabelIndex < mThemeLabelList.size()) {
			if (showLoadingDialog) {
				ToastUtils.showProgressDialog(this, getString(R.string.xlistview_header_hint_loading));
			}
			// Pages count series, not topics: mPageSize is 5 series, each expanded into its
			// topics.
			HttpUtils.getSeriesListWithTopical(mThemeLabelList.get(mCurrentCheckLabelIndex).getSeriesId(), mCurrentPageNo, mPageSize, new CommonCallback() {

				@Override
				public void onSuccess(JSONArray jsonArray) {
					int resId = R.drawable.no_content_bg;
					if (jsonArray.length() == 0) {
						// An empty first page clears the list and shows the no-content background;
						// an empty later page only turns off load-more and shows a toast.
						if (mCurrentPageNo == 1) {
							mThemeList.clear();
							mAdapter.notifyDataSetChanged();
							mLvData.setBackgroundResource(R.drawable.no_content_bg);
							mLvData.setPullLoadEnable(false);
							loadThemeFinished();
						} else {
							mLvData.setPullLoadEnable(false);
							loadThemeFinished();
							showToast(getString(R.string.getData_noContent));
						}
					} else {
						List<NewSeriesVo> typeList = JsonUtils.json2List(jsonArray.toString(), NewSeriesVo[].class);
						if (mCurrentPageNo == 1) {
							mThemeList.clear();
						}
						// If the series adapter is in place, it is replaced here, since the two
						// adapters draw rows differently.
						if (!(mAdapter instanceof ThemeAdapterInType)) {
							mAdapter = new ThemeAdapterInType(_context, mThemeList);
							mLvData.setAdapter(mAdapter);
						}
						mThemeList.addAll(fillVoListAsTwoColumn(typeList));
						mAdapter.notifyDataSetChanged();
						mLvData.setBackgroundResource(R.drawable.none);
						// A full page means more may follow: with 5 series returned, the page
						// number goes to 2 and load-more turns on, while 3 series end paging. The
						// test uses typeList.size(), the series count.
						if (typeList.size() == mPageSize) {
							mCurrentPageNo++;
							mLvData.setPullLoadEnable(true);
						} else {
							mLvData.setPullLoadEnable(false);
						}
						mLvData.setBackgroundResource(mThemeList.isEmpty() ? resId : R.drawable.none);
						loadThemeFinished();
					}
				}

				@Override
				public void onError(int code, String msg) {
					showToast(msg);
					loadThemeFinished();
				}
			});
		}
	}

	/**
	 * type=SERIES时，获取完善课程列表数据
	 */
	private void loadThemeInSeries(boolean showLoadingDialog) {
		if (mCurrentCheckLabelIndex < mThemeLabelList.size()) {
			if (showLoadingDialog) {
				ToastUtils.showProgressDialog(this, getString(R.string.xlistview_header_hint_loading));
			}
			// The series id is turned into a String for this call.
			HttpUtils.searchSeries(mThemeLabelList.get(mCurrentCheckLabelIndex).getSeriesId() + "", type, mCurrentPageNo, mPageSize, new CommonCallback() {

				@Override
				public void onSuccess(JSONArray jsonArray) {
					int resId = R.drawable.no_content_bg;
					if (jsonArray.length() == 0) {
						if (mCurrentPageNo == 1) {
							mThemeList.clear();
							mAdapter.notifyDataSetChanged();
							mLvData.setBackgroundResource(R.drawable.no_content_bg);
							mLvData.setPullLoadEnable(false);
							loadThemeFinished();
						} else {
							mLvData.setPullLoadEnable(false);
							loadThemeFinished();
							showToast(getString(R.string.getData_noContent));
						}
					} else {
						List<NewTopicalVo> dataList = JsonUtils.json2List(jsonArray.toString(), NewTopicalVo[].class);
						if (mCurrentPageNo == 1) {
							mThemeList.clear();
						}
						if (!(mAdapter instanceof ThemeAdapterInSeries)) {
							mAdapter = new ThemeAdapterInSeries(_context, mThemeList);
							mLvData.setAdapter(mAdapter);
						}
						mThemeList.addAll(dataList);
						mAdapter.notifyDataSetChanged();
						mLvData.setBackgroundResource(R.drawable.none);
						// Here the count is of topics: 10 topics returned moves on to the next
						// page, while 7 stops paging.
						if (dataList.size() == mPageSize) {
							mCurrentPageNo++;
							mLvData.setPullLoadEnable(true);
						} else {
							mLvData.setPullLoadEnable(false);
						}
						mLvData.setBackgroundResource(mThemeList.isEmpty() ? resId : R.drawable.none);
						loadThemeFinished();
					}
				}

				@Override
				public void onError(int code, String msg) {
					showToast(msg);
					loadThemeFinished();
				}
			});
		}
	}

	/**
	 * 加载数据完成刷新界面
	 */
	private void loadThemeFinished() {
		// Called on every finish path, including when no request was sent, so both refresh states
		// and the dialog are reset.
		mLvData.stopRefresh();
		mLvData.stopLoadMore();
		ToastUtils.dismissProgressDialog();
	}

	/**
	 * 转义请求到的VO到当前显示VO，每个系列的课程数补齐为偶数以两列显示
	 */
	private List<NewTopicalVo> fillVoListAsTwoColumn(List<NewSeriesVo> typeList) {
		List<NewTopicalVo> resultList = new ArrayList<NewTopicalVo>();
		for (int i = 0, size = typeList.size(); i < size; i++) {
			NewSeriesVo itemVo = typeList.get(i);
			List<NewTopicalVo> tempList = itemVo.getTopicals();
			// Series without topics add nothing, so a page can yield fewer rows than series.
			if (tempList != null && !tempList.isEmpty()) {
				for (NewTopicalVo topicalVo : tempList) {
					// Copies the owning series' id and name into each topic, since the flattened
					// list no longer keeps the series objects.
					topicalVo.set_parentSeriesId(itemVo.getSeriesId());
					topicalVo.set_parentSeriesName(itemVo.getSeriesName());
				}
				// An odd-sized list gets a null placeholder so each series fills whole rows: 3
				// topics become 4 entries and the next series starts on a fresh row. The null is
				// added to the series' own list, not to a copy.
				if (tempList.size() % 2 != 0) {
					tempList.add(null);
				}
				resultList.addAll(tempList);
			}
		}
		return resultList;
	}
}
