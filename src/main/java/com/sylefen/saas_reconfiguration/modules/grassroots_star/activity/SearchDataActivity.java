/*
 * Searches library items by keyword and shows them as a paged list. The caller's fromWhere picks
 * the mode: 1 searches the user's own items (isShare -1, creator from userId, MyDataAdapter), and
 * any other value searches shared items (isShare 1, DataAdapter). A search-button tap or keyboard
 * search action stores the keyword and loads page 1. Pull-refresh reloads page 1 and load-more
 * asks for the next page. Page 1 results replace the list and later pages are appended.
 */
package com.sylefen.saas_reconfiguration.modules.grassroots_star.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.adapter.DataAdapter;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.adapter.MyDataAdapter;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.bean.UserLibraryVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

public class SearchDataActivity extends SchoActivity {

	@BindView(id = R.id.ll_header)
	private View mLlHeader;
	@BindView(id = R.id.iv_back, click = true)
	private ImageButton mIvBack;
	@BindView(id = R.id.et_keyword)
	private EditText mEtKeyword;
	@BindView(id = R.id.btn_search, click = true)
	private Button mBtnSearch;
	@BindView(id = R.id.lv_data)
	private XListView mXListView;
	private SchoBaseAdapter<UserLibraryVo> mAdapter;

	private List<UserLibraryVo> mDataList = new ArrayList<UserLibraryVo>();
	/**
	 * One-based page counter: reset to 1 for a new search or refresh, increased by load-more and
	 * reduced again on error.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int fromWhere;
	private int isShare = -1;
	private int resTypeId = -1;
	private String search = "";
	private String creator = "";
	/**
	 * orderBy, classify and resTypeId are never changed here, so every request sends these fixed
	 * values.
	 */
	private String orderBy = "new";		//排序条件
	private String classify = "";		

	@Override
	public void setRootView() {
		setContentView(R.layout.act_search_data);
	}

	@Override
	public void initData() {
		super.initData();
		fromWhere = getIntent().getIntExtra("fromWhere", 0);
		if (fromWhere == 1) {
			isShare = -1;
		} else {
			isShare = 1;
		}
		// GrassrootsStarActivity passes userId only with fromWhere 1, so in shared mode this is
		// null.
		creator = getIntent().getStringExtra("userId");
	}

	@Override
	public void initWidget() {
		// 顶部栏初始化
		if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
			mLlHeader.setBackgroundDrawable(ThemeUtils
					.getThemeBackground(_context));
		} else {
			mLlHeader.setBackgroundColor(ThemeUtils.getThemeColor(_context));
		}
		mIvBack.setOnClickListener(this);
		mBtnSearch.setTextColor(ThemeUtils.getThemeColor(_context));
		// 内容加载初始化
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				searchByKeyword();
			}

			@Override
			public void onLoadMore() {
				page++;
				searchByKeyword();
			}
		});
		// Both pulls stay off until a search has run, so an empty list cannot be pulled.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		if (fromWhere != 1) {
			mAdapter = new DataAdapter(_context, mDataList);
		} else {
			mAdapter = new MyDataAdapter(_context, mDataList, SearchDataActivity.this);
		}

		mXListView.setAdapter(mAdapter);
		// 键盘搜索键触发搜索
		ImeUtils.setSearchAction(mEtKeyword, new ImeUtils.ImeActionListener() {

			@Override
			public void onAction() {
				page = 1;
				search = mEtKeyword.getText().toString();
				searchByKeyword();
			}
		});

		Utils.showKeyboard(mEtKeyword);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_search:
			page = 1;
			search = mEtKeyword.getText().toString();
			searchByKeyword();
			break;
		default:
			break;
		}
	}

	/**
	 * 按关键字搜索
	 */
	private void searchByKeyword() {
		// An empty keyword only shows a hint and ends a pull in progress. page is not reset, so
		// after load more it stays one higher.
		if (TextUtils.isEmpty(search)) {
			showToast(getString(R.string.study_studyMap_search));
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
		} else {
			ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
			// Pull-refresh is enabled after the first non-empty keyword; load-more waits for a
			// full page.
			mXListView.setPullRefreshEnable(true);
			searchData();
		}
	}

	/**
	 * 访问接口
	 */
	private void searchData() {
		// Checked again because refreshData calls this directly without going through
		// searchByKeyword.
		if (TextUtils.isEmpty(search)) {
			showToast(getString(R.string.study_studyMap_search));
		} else {
			HttpUtils.getAllData(page, pageSize, isShare, resTypeId, search,
					creator, orderBy, classify, new CommonCallback() {
						@Override
						public void onSuccess(JSONArray result) {
							List<UserLibraryVo> dataList = JsonUtils.json2List(result.toString(), new TypeToken<List<UserLibraryVo>>(){}.getType());
							// Page 1 replaces the list, while later pages are appended to what is
							// shown.
							if (page == 1) {
								mDataList.clear();
							}
							// With pageSize 10, a reply of 10 items turns load-more on and 7 items
							// turn it off, since a short page is taken as the last.
							if (dataList.size() >= pageSize) {
								mXListView.setPullLoadEnable(true);
							}else{
								mXListView.setPullLoadEnable(false);
							}
							mDataList.addAll(dataList);
							mAdapter.notifyDataSetChanged();
							// An empty result shows the no-content background behind the list.
							mXListView.setBackgroundResource(mDataList.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
						}

						@Override
						public void onError(int errorCode, String errorInfo) {
							ToastUtils.dismissProgressDialog();
							showToast(getString(R.string.getData_error));
							// Undoes the page++ from load-more, so the next pull asks for the same
							// page again.
							page--;
						}

						@Override
						public void onFinish() {
							// Closes the dialog opened in searchByKeyword and ends any pull
							// animation, whichever request path ran.
							ToastUtils.dismissProgressDialog();
							mXListView.stopRefresh();
							mXListView.stopLoadMore();
						}
					});
		}
	}

	/**
	 * Public so objects holding this activity can reload the list. It reruns the last submitted
	 * keyword from page 1 without showing the progress dialog.
	 */
	public void refreshData() {
		// 刷新界面
		page = 1;
		searchData();
	}
}
