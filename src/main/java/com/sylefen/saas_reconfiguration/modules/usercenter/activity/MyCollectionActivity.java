/*
 * Shows the user's collection as tabbed pages. initData turns the JSON saved under "MyCollection"
 * into a TabConfig list, and initView then builds a pager, its adapter and the tab strip from that
 * same list. The list is the shared state: its size sets how many pages stay alive, its emptiness
 * hides the search button, and the pager's current index picks which tab the search button reads.
 * A page change moves the tab indicator to match. The search button opens CollectionSearchActivity
 * with a type code taken from the current tab's fragment class.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.config.TabConfig;
import com.sylefen.saas_reconfiguration.modules.base.view.headIndicator.TabPageIndicator;
import com.sylefen.saas_reconfiguration.modules.login.adapter.CircleTabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends SchoActivity {

    @BindView(id = R.id.back)
    private LinearLayout back;

    @BindView(id = R.id.iv_search, click = true)
    private ImageView iv_search; // 搜索按钮

    @BindView(id = R.id.tab_indicator)
    private TabPageIndicator tab_indicator;

    @BindView(id = R.id.title_layout)
    private RelativeLayout title_layout;

    @BindView(id = R.id.view_pager)
    private ViewPager view_pager;

    /**
     * Tabs in pager order, so index i here is page i of the adapter; onClick relies on this when
     * it looks up the current tab.
     */
    private List<TabConfig> list = new ArrayList<TabConfig>();

    private CircleTabPagerAdapter adapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_my_collection);
    }

    @Override
    public void initData() {
        super.initData();
        // Only a non-empty saved string is parsed; otherwise the list stays empty, initView then
        // hides the search button, and the pager gets no pages.
        if (!Utils.isEmpty(SPUtils.getString("MyCollection", ""))) {
            List<TabConfig> tempList = JsonUtils.json2List(SPUtils.getString("MyCollection", ""), TabConfig[].class);
            // Clearing before adding keeps the tabs from doubling if initData runs again on the
            // same instance.
            list.clear();
            list.addAll(tempList);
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
            case R.id.back: // 返回
                finish();
                break;
            case R.id.iv_search: // 跳入搜索界面
                Intent intent = new Intent(this, CollectionSearchActivity.class);
                // The search button is hidden when the list is empty, so a click that reaches here
                // means this index has a tab.
                TabConfig tab = list.get(view_pager.getCurrentItem());
                // The match is by substring of the class name, so a name with extra text around it
                // still matches; a tab matching none of the three starts the search with no "type"
                // extra.
                if (tab.getFragmentClass().contains("com.sylefen.saas_reconfiguration.modules.usercenter.fragment.CourseCollectionFragment")) {
                    intent.putExtra("type", "3");
                } else if (tab.getFragmentClass().contains("com.sylefen.saas_reconfiguration.modules.usercenter.fragment.DataCollectionFragment")) {
                    intent.putExtra("type", "5");
                } else if (tab.getFragmentClass().contains("com.sylefen.saas_reconfiguration.modules.usercenter.fragment.TopicCollectionFragment")) {
                    intent.putExtra("type", "4");
                }
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        back.setOnClickListener(this);
        // 在无收藏记录时，进入该界面应该搜索按钮不可见
        if (Utils.listIsNullOrEmpty(list)) {
            iv_search.setVisibility(View.GONE);
        } else {
            iv_search.setVisibility(View.VISIBLE);
        }
        // 判断是否有主题背景，设置标题栏背景
        if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
            title_layout.setBackgroundDrawable(ThemeUtils.getThemeBackground(_context));
        } else {
            title_layout.setBackgroundColor(ThemeUtils.getThemeColor(_context));
        }

        initFragment();
        view_pager.setCurrentItem(0);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                tab_indicator.setCurrentItem(position);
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
     * 初始化Fragment
     */
    private void initFragment() {
        adapter = new CircleTabPagerAdapter(getSupportFragmentManager(), list);
        // As many offscreen pages as there are tabs keeps every fragment alive once created; for
        // example, 3 tabs give a limit of 3.
        view_pager.setOffscreenPageLimit(list.size());
        view_pager.setAdapter(adapter);
        tab_indicator.setViewPager(view_pager);
    }

}
