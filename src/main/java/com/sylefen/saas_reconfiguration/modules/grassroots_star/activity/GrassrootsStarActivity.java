/*
 * Builds the "grassroots star" screen from server-side module settings. initData picks the
 * settings entry whose moduleCode contains MODEL_CONFIG_CELEBRITY, and initWidget then calls
 * initMode, so that order must hold. initMode parses the entry's page list, and Page2Tab turns
 * each known page code into a fragment tab, saves button switches in SPUtils and records the tab
 * positions of the two library pages. Those two positions decide whether the search icon shows and
 * which mode SearchDataActivity opens in. A floating button opens a full-screen popup whose items
 * lead to UploadDataActivity.
 */
package com.sylefen.saas_reconfiguration.modules.grassroots_star.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ScreenUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.NewModuleUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppAttributeConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.config.TabConfig;
import com.sylefen.saas_reconfiguration.modules.base.view.FloatCircleBtn;
import com.sylefen.saas_reconfiguration.modules.base.view.headIndicator.TabPageIndicator;
import com.sylefen.saas_reconfiguration.modules.study.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 基层之星
 * 
 */
public class GrassrootsStarActivity extends SchoActivity {

	/**
	 * 标题栏
	 */
	@BindView(id = R.id.title_layout)
	private View title_layout;
	/**
	 * 标签和内容切换区域
	 */
	@BindView(id = R.id.tab_indicator)
	private TabPageIndicator tab_indicator;
	/**
	 * 主界面的viewpager
	 */
	@BindView(id = R.id.view_pager)
	private ViewPager viewPager;
	/**
	 * 返回键
	 */
	@BindView(id = R.id.back, click = true)
	private ImageView back;
	/**
	 * 搜索按钮
	 */
	@BindView(id = R.id.iv_search, click = true)
	private ImageView iv_search;
	
	/**
	 * Built once by initPopup and reused; the popup item clicks in onClick dismiss it through this
	 * field.
	 */
	private PopupWindow popupWindow;
	
	private List<AppModulePageConfigVo> starmodelist = new ArrayList<AppModulePageConfigVo>();// 模式配置集合
	
	/**
	 * Holds the whole settings array text at first, then only the matching module object's text
	 * once initData finds it.
	 */
	private String result;
	
	// 箭头点击动画
	private RotateAnimation rotateAnimation1;
	private RotateAnimation rotateAnimation2;
	// 按钮透明动画
	private AlphaAnimation alphaAnimation1;
	private AlphaAnimation alphaAnimation2;
	//记录“大家都在看”页数下标
    private int mAllDataPageIndex = -1;
    //记录“只看我的”页数下标
    private int mMyDataPageIndex = -1;
    
    /**
     * Set from the "isquick" extra; true shows the back button, false hides it.
     */
    private boolean isQuick = false;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.act_grassroots_star);
	}
	
	@Override
	public void initData() {
		super.initData();
		// Defaults to false when the starting intent carries no such extra.
		isQuick = getIntent().getBooleanExtra("isquick", false);
		result = NewModuleUtils.getSetting();
		try {
			JSONArray jsonArray = new JSONArray(result);
			
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				// A missing moduleCode key throws here, which leaves the loop for the catch with
				// result still the full array. If no entry matches, result also stays the array
				// text.
				if(jsonobj.getString("moduleCode").contains("MODEL_CONFIG_CELEBRITY")){
					result = jsonobj.toString();
					break;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		// Hidden at first; initFragment shows it again if page 0 turns out to be a library tab.
		iv_search.setVisibility(View.GONE);
		
		// 初始化页面配置
		initMode();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_search:
			// Both indices stay -1 when their page is absent, and getCurrentItem is never
			// negative, so a missing page never matches. If neither matches, the tap does nothing.
			if(viewPager.getCurrentItem() == mAllDataPageIndex) {
				Intent intent = new Intent(_context, SearchDataActivity.class);
				intent.putExtra("fromWhere", 0);
				startActivity(intent);
			}else if(viewPager.getCurrentItem() == mMyDataPageIndex){
				Intent intent = new Intent(_context, SearchDataActivity.class);
				intent.putExtra("fromWhere", 1);
				// The "my data" search filters by this user id, read from SPUtils with "0" as the
				// fallback.
				intent.putExtra("userId", SPUtils.getString("userid", "0"));
				startActivity(intent);
			}
			break;
			
		// These three views exist only inside the popup, where initPopup registers this activity
		// as their click listener, so popupWindow is already set when they fire.
		case R.id.ll_add_picture:
			Intent intent;
        	intent = new Intent(_context, UploadDataActivity.class);
			intent.putExtra("dataType", 1);
			startActivity(intent);
			popupWindow.dismiss();
		break;
		case R.id.ll_add_video:
        	// The video item only closes the popup.
        	popupWindow.dismiss();
		break;
		case R.id.ll_add_audio:
        	intent = new Intent(_context, UploadDataActivity.class);
			intent.putExtra("dataType", 3);
			startActivity(intent);
			 
			popupWindow.dismiss();
		break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化模式配置并更新UI
	 */
	private void initMode() {
		// When result still holds the array text (no entry matched), new JSONObject throws because
		// the text is not an object. The catch leaves starmodelist empty, and initView still runs
		// with no tabs.
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				starmodelist = JsonUtils.json2List(
						jsonObj.getString("modulePageConfgs"),
						new TypeToken<List<AppModulePageConfigVo>>() {
						}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initView();
		}
	}
	
	/**
	 * 更新主界面UI
	 */
	private void initView() {
		if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
			title_layout.setBackgroundDrawable(ThemeUtils
					.getThemeBackground(_context));
		} else {
			title_layout.setBackgroundColor(ThemeUtils.getThemeColor(_context));
		}
		
		// The floating button sits 40dp from the bottom and 30dp from the right, and it opens the
		// popup that initPopup builds once.
		FloatCircleBtn.getDefault(this)
		.setMargin(FloatCircleBtn.DIRECTION.BOTTOM, ScreenUtils.dip2px(this, 40))
		.setMargin(FloatCircleBtn.DIRECTION.RIGHT, ScreenUtils.dip2px(this, 30))
		.insert().setPopupwindow(initPopup());
		
		if (isQuick) {
			back.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.GONE);
		}
		
    	// Tabs must exist before the listener below runs, and initFragment sets the icon for the
    	// first page because attaching the listener does not fire it.
    	initFragment();
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with swipes, then shows the search icon only on the
				// two library tabs.
				tab_indicator.setCurrentItem(position);
				showOrHideSearchIcon(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		
	}
	
	/**
	 * 初始化viewpager 和fragment数据 （实现切换事件 + 加载各个fragment数据资源）
	 */
	private void initFragment() {
		final ArrayList<TabConfig> tabConfigs = Page2Tab(starmodelist);
		final TabPagerAdapter pagerAdapter = new TabPagerAdapter(
				getSupportFragmentManager(), tabConfigs);
		// A limit equal to the tab count keeps every tab's fragment alive, so switching tabs does
		// not rebuild their pages.
		viewPager.setOffscreenPageLimit(tabConfigs.size());
		viewPager.setAdapter(pagerAdapter);
		tab_indicator.setViewPager(viewPager);
		//根据当前页显示或隐藏搜索按钮
        showOrHideSearchIcon(viewPager.getCurrentItem());
	}
	
	/**
     * 初始化动画
     * 
     */
    private void initAnimation() {
        // 箭头点击动画
        rotateAnimation1 = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(250);
        rotateAnimation1.setRepeatCount(0);
        rotateAnimation1.setFillAfter(true);
        rotateAnimation1.setStartOffset(0);

        rotateAnimation2 = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation2.setDuration(250);
        rotateAnimation2.setRepeatCount(0);
        rotateAnimation2.setFillAfter(false);
        rotateAnimation2.setStartOffset(0);

        // 透明度动画
        alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setDuration(250);
        alphaAnimation1.setRepeatCount(0);
        alphaAnimation1.setFillAfter(true);
        alphaAnimation1.setStartOffset(0);

        alphaAnimation2 = new AlphaAnimation(1, 0);
        alphaAnimation2.setDuration(250);
        alphaAnimation2.setRepeatCount(0);
        alphaAnimation2.setFillAfter(false);
        alphaAnimation2.setStartOffset(0);
    }
	
	/**
	 * 根据位置判断是否显示搜索按钮
	 * 
	 */
	private void showOrHideSearchIcon(int position) {
		if (position == mAllDataPageIndex || position == mMyDataPageIndex) {
			iv_search.setVisibility(View.VISIBLE);
		} else {
			iv_search.setVisibility(View.GONE);
		}
	}
	
	/**
	 * page（appmodulepageconfigvo）装载tab（配置内容）的过程 ； 解析对应的属性值（appAttrconfigvo），有助于later的使用！
	 */
	private ArrayList<TabConfig> Page2Tab(List<AppModulePageConfigVo> configlist){
		ArrayList<TabConfig> startablist = new ArrayList<TabConfig>() ;
		String pageCode;
		TabConfig mTabConfig;
		// Example: pages [USER_PAGE, LIBRARY_PAGE, other, MY_PAGE] give tabs [stars, all data, my
		// data] with mAllDataPageIndex 1 and mMyDataPageIndex 2. The currentItem strings are "0",
		// "1" and "3", because they carry the config index i, not the tab index.
		int pagesize = configlist.size();
		for(int i = 0; i < pagesize; i++){
			AppModulePageConfigVo pageVo = configlist.get(i);
			pageCode = pageVo.getPageCode();
			// Codes are matched with contains and tested in this order, so a code holding more
			// than one marker takes the first branch.
			if(pageCode.contains("MODEL_CONFIG_CELEBRITY_LIBRARY_PAGE")){// 大家都在看
				
				// Indices are positions in the tab list, so an entry that yields no tab does not
				// shift them off the ViewPager pages.
				mAllDataPageIndex = startablist.size();
				List<AppAttributeConfigVo> attr = pageVo.getAttributes();
				for(AppAttributeConfigVo mAppAttributeConfigVo : attr){
					if(mAppAttributeConfigVo.getAttrCode().contains("STUDY_LIBRARY_APPRAISE_BUTTON")){
						// Only the exact value "Y" stores true; null, empty or any other value
						// stores false. When an attribute is missing, the flag saved in SPUtils by
						// an earlier run stays unchanged.
						if(!Utils.isEmpty(mAppAttributeConfigVo.getAttrValue()) 
								&& mAppAttributeConfigVo.getAttrValue().equals("Y")){
							SPUtils.setValue("data_up_btn", true);
						}else{
							SPUtils.setValue("data_up_btn", false); 
						}
						continue;
					}else if(mAppAttributeConfigVo.getAttrCode().contains("OFFER_LIBRARY_BUTTON")){
						if(!Utils.isEmpty(mAppAttributeConfigVo.getAttrValue()) 
								&& mAppAttributeConfigVo.getAttrValue().equals("Y")){
							SPUtils.setValue("data_award_btn", true);
						}else{
							SPUtils.setValue("data_award_btn", false); 
						}
						continue;
					}else if(mAppAttributeConfigVo.getAttrCode().contains("COLLECT_LIBRARY_BUTTON")){
						if(!Utils.isEmpty(mAppAttributeConfigVo.getAttrValue()) 
								&& mAppAttributeConfigVo.getAttrValue().equals("Y")){
							SPUtils.setValue("data_collect_btn", true);
						}else{
							SPUtils.setValue("data_collect_btn", false); 
						}
					}
				}
				
				mTabConfig = initPageItem(pageVo.getPageName(), "com.sylefen.saas_reconfiguration.modules.grassroots_star.fragment.AllDataFragment", i+"");
				startablist.add(mTabConfig);
				
			}else if(pageCode.contains("MODEL_CONFIG_CELEBRITY_USER_PAGE")){// 基层之星列表
				mTabConfig	= initPageItem(pageVo.getPageName(), "com.sylefen.saas_reconfiguration.modules.grassroots_star.fragment.StarStudentsFragment", i+"");
				startablist.add(mTabConfig);
				
			}else if(pageCode.contains("MODEL_CONFIG_CELEBRITY_MY_PAGE")){// 我的资料库
				
				// Same tab-position rule as the library page above; the attribute flags here are
				// saved under the "mydata_" keys instead.
				mMyDataPageIndex = startablist.size();
				List<AppAttributeConfigVo> attr = pageVo.getAttributes();
				for(AppAttributeConfigVo mAppAttributeConfigVo : attr){
					if(mAppAttributeConfigVo.getAttrCode().contains("STUDY_LIBRARY_APPRAISE_BUTTON")){
						if(!Utils.isEmpty(mAppAttributeConfigVo.getAttrValue()) 
								&& mAppAttributeConfigVo.getAttrValue().equals("Y")){
							SPUtils.setValue("mydata_up_btn", true);
						}else{
							SPUtils.setValue("mydata_up_btn", false); 
						}
						continue;
					}else if(mAppAttributeConfigVo.getAttrCode().contains("OFFER_LIBRARY_BUTTON")){
						if(!Utils.isEmpty(mAppAttributeConfigVo.getAttrValue()) 
								&& mAppAttributeConfigVo.getAttrValue().equals("Y")){
							SPUtils.setValue("mydata_award_btn", true);
						}else{
							SPUtils.setValue("mydata_award_btn", false); 
						}
						continue;
					}else if(mAppAttributeConfigVo.getAttrCode().contains("COLLECT_LIBRARY_BUTTON")){
						if(!Utils.isEmpty(mAppAttributeConfigVo.getAttrValue()) 
								&& mAppAttributeConfigVo.getAttrValue().equals("Y")){
							SPUtils.setValue("mydata_collect_btn", true);
						}else{
							SPUtils.setValue("mydata_collect_btn", false); 
						}
					}
				}
				
				mTabConfig	= initPageItem(pageVo.getPageName(), "com.sylefen.saas_reconfiguration.modules.grassroots_star.fragment.MyDataFragment", i+"");
				startablist.add(mTabConfig);
			}
		}
		
		return startablist;
	}
	
	/**
	 * currentitem goes into the tab config as text; its meaning is left to TabPagerAdapter.
	 */
	private TabConfig initPageItem(String pageName, String classname, String currentitem){
		TabConfig mTabConfig = new TabConfig();
		mTabConfig.setTitle(pageName);
		mTabConfig.setFragmentClass(classname);
		mTabConfig.setCurrentItem(currentitem);
		
		return mTabConfig;
	}
	

	/**
	 * 加载popup
	 */
	private PopupWindow initPopup() {
		// Later calls return the same instance, so the listeners below are attached only once.
		if(popupWindow == null){
			View view = LayoutInflater.from(this).inflate(R.layout.popup_add_data, null);
			// Touches on the dimmed area, which no child item handles, close the popup. Returning
			// false leaves the event unconsumed.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null) {
						popupWindow.dismiss(); 
					}
					
					return false;
				}
			});
			
			view.findViewById(R.id.ll_add_picture).setOnClickListener(this);
			view.findViewById(R.id.ll_add_video).setOnClickListener(this);
			view.findViewById(R.id.ll_add_audio).setOnClickListener(this);
			// The popup fills the screen so its transparent black background dims the whole
			// activity.
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setContentView(view);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow.dismiss();
				}
			});
			// Older platform versions need a background drawable before outside touches and the
			// back key can dismiss a popup.
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_black)); 
		}
		
		return popupWindow;
	}
}
