/*
 * Shows a swipeable set of evaluation tabs. initData parses the tab definitions stored under the
 * key evaluation_new_page into list. initWidget then paints the header with the theme color,
 * builds a CircleTabPagerAdapter over that list and links the ViewPager to the TabPageIndicator.
 * initFragment reads list.size(), so list must already hold the tabs when it runs. Swipes are
 * forwarded to the indicator, and the back arrow finishes the activity.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.config.TabConfig;
import com.sylefen.saas_reconfiguration.modules.base.view.headIndicator.TabPageIndicator;
import com.sylefen.saas_reconfiguration.modules.login.adapter.CircleTabPagerAdapter;
import com.sylefen.saas_reconfiguration.modules.login.utils.ModularAnalyze;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 测评
 */


public class EvaluationActivity extends SchoActivity{
    @BindView(id = R.id.tab_indicator)
    private TabPageIndicator tab_indicator;
    @BindView(id = R.id.eva_viewpager)
    private ViewPager eva_viewpager;
    @BindView(click = true, id = R.id.iv_backs)
    private ImageView iv_backs;
    @BindView(id = R.id.rl_evaluation)
    private RelativeLayout rl_evaluation;
    private CircleTabPagerAdapter adapter;
    private List<TabConfig> list = new ArrayList<>();


    @Override
    public void setRootView() {
        setContentView(R.layout.act_evaluation_new);
    }

    @Override
    public void initData() {
        super.initData();
        String localJson = ModularAnalyze.jsonAnalyze(this, "evaluation_new_page");
        // The anonymous TypeToken subclass carries the generic type List<TabConfig>, so Gson
        // builds TabConfig elements instead of generic maps.
        List<TabConfig> templist = JsonUtils.json2List(localJson, new TypeToken<List<TabConfig>>() {
        }.getType());
        // Cleared and refilled in place rather than reassigned, so a repeated initData does not
        // duplicate tabs and the adapter, which is given this same list instance, sees the current
        // contents.
        list.clear();
        list.addAll(templist);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        rl_evaluation.setBackgroundColor(ThemeUtils.getThemeColor(this));
        tab_indicator.setBackgroundColor(ThemeUtils.getThemeColor(this));
        initFragment();
        eva_viewpager.setCurrentItem(0);
        // Only onPageSelected does any work: it moves the indicator's highlight to the page a
        // swipe lands on, and the other two callbacks are left empty.
        eva_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int selected) {
                tab_indicator.setCurrentItem(selected);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initFragment() {
        adapter = new CircleTabPagerAdapter(getSupportFragmentManager(), list);
        // Keeps up to list.size() pages on each side of the current one alive, so with 4 tabs no
        // tab fragment is destroyed while swiping; an empty list gives 0, which ViewPager replaces
        // with its default of 1.
        eva_viewpager.setOffscreenPageLimit(list.size());
        eva_viewpager.setAdapter(adapter);
        // Linked after setAdapter, so the pager already has its adapter when the indicator is
        // attached to it.
        tab_indicator.setViewPager(eva_viewpager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            /**返回箭头*/
            case R.id.iv_backs:
                finish();
                break;
        }
    }

}
