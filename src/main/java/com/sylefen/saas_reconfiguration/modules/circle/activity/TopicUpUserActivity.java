/*
 * Lists the users who liked a topic, in pages, with pull-to-refresh and load-more. initData reads
 * the topic id, and initWidget sets up the header, the adapter over userVos and the list
 * listeners, then requests page 1. getUpUsers fetches the current `page` and merges it into
 * userVos. Its onFinish sets the empty background and stops the indicators after any outcome.
 */
package com.sylefen.saas_reconfiguration.modules.circle.activity;

import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.circle.adapter.TopicUpUserAdapter2;
import com.sylefen.saas_reconfiguration.modules.circle.bean.AwesomeUserVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

/**
 * 话题-点赞用户Activity-公共
 */
public class TopicUpUserActivity extends SchoActivity {
	
	@BindView(id = R.id.header)
	private NormalHeader header;
	@BindView(id = R.id.lv_up_user)
	private XListView lv_up_user;
	
	private TopicUpUserAdapter2 adapter;
	
	/**
	 * Read from the "topicId" extra and passed unchanged to every request.
	 */
	private String topicId;
	
	/**
	 * 1-based page for the next request. Refresh sets it to 1, load-more increments it, and
	 * onError decrements it so the same page is requested again.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	private List<AwesomeUserVo> userVos = new ArrayList<AwesomeUserVo>();
	
	@Override
	public void setRootView() {
		setContentView(R.layout.act_up_user);
	}
	
	@Override
	public void initData() {
		super.initData();
		topicId = getIntent().getStringExtra("topicId");
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	public void initWidget() {
		super.initWidget();
		
		initView();
		
		getUpUsers();
		
	}
	
	private void initView() {
		// The right button has no action; only the left one closes the screen.
		header.initView(R.drawable.form_back, "已赞用户", null, new NormalHeader.HeaderListener() {
			
			@Override
			public void onRightClick(View v) {
			}
			
			@Override
			public void onLeftClick(View v) {
				TopicUpUserActivity.this.finish();
			}
		});
		
		adapter = new TopicUpUserAdapter2(_context, userVos);
		lv_up_user.setAdapter(adapter);
		
		lv_up_user.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getUpUsers();
			}
			
			@Override
			public void onLoadMore() {
				page += 1;
				getUpUsers();
			}
		});
	}
	
	private void getUpUsers() {
		ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
		HttpUtils.getTopicUpUser(topicId, page, pageSize, new CommonCallback() {
			
			@Override
			public void onSuccess(JSONArray jsonArray) {
				super.onSuccess(jsonArray);
				// Cleared before the result is checked, so a refresh returning an empty array
				// leaves the list empty.
				if (page == 1) {
					userVos.clear();
				}
				
				if (jsonArray != null && jsonArray.length() > 0) {
					List<AwesomeUserVo> list = JsonUtils.json2List(jsonArray.toString(), AwesomeUserVo[].class);
					int count = list.size();
					
					// 判断是否可以加载
					if (count < pageSize) {
						// A full page of 10 keeps load-more enabled and a shorter page disables
						// it; more than 10 leaves the state as it was.
						lv_up_user.setPullLoadEnable(false);
					} else if (count == pageSize) {
						lv_up_user.setPullLoadEnable(true);
					}
					
					userVos.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					// A null or empty array ends paging. The notify still runs so that a list
					// cleared on page 1 is redrawn.
					lv_up_user.setPullLoadEnable(false);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				super.onError(code, msg);
				// Undoes the increment from onLoadMore so that the next load-more retries the
				// failed page.
				page -= 1;
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				ToastUtils.dismissProgressDialog();
				// 列表无数据时，显示无内容背景
				if (Utils.listIsNullOrEmpty(userVos)) {
					// Chosen in onFinish, so the empty background also reflects the list after an
					// error.
					lv_up_user.setBackgroundResource(R.drawable.no_content_bg);
				} else {
					lv_up_user.setBackgroundResource(R.drawable.none);
				}
				onLoad();
			}
		});
	}
	
	/**
	 * 刷新或加载完成后停止列表的刷新和加载状态
	 */
	private void onLoad() {
		lv_up_user.stopRefresh();
		lv_up_user.stopLoadMore();
	}
}
