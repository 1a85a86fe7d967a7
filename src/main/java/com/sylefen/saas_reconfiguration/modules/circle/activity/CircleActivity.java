/*
 * Hosts the community screen: a ViewPager of tabs with a tab strip indicator, built from the
 * module settings string that NewModuleUtils.getSetting returns. initWidget first runs initModule,
 * which parses that JSON, finds the community module and turns its topic and circle pages into
 * TabConfig entries, then hands tab_list to the adapter. onClick handles the back, post and search
 * buttons, and search tells CircleSearchActivity whether the current tab is the circle page.
 * Between initData and onDestroy the activity listens on the default EventBus, and a successful
 * SendEvent jumps to the last topic tab and refreshes its inner page 1.
 */
package com.sylefen.saas_reconfiguration.modules.circle.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.modules.base.NewModuleUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModuleConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageConfigVo;
import com.sylefen.saas_reconfiguration.modules.base.config.TabConfig;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.base.view.SimpleListMenu;
import com.sylefen.saas_reconfiguration.modules.base.view.headIndicator.TabPageIndicator;
import com.sylefen.saas_reconfiguration.modules.circle.adapter.ViewPagerAdapter;
import com.sylefen.saas_reconfiguration.modules.circle.bean.SendEvent;
import com.sylefen.saas_reconfiguration.modules.circle.fragment.TopicFragment;
import com.sylefen.saas_reconfiguration.modules.circle.fragment.TopicSonFragment;
import com.sylefen.saas_reconfiguration.modules.circle.listener.IMRefreshTopic;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

@SuppressWarnings("deprecation")
public class CircleActivity extends SchoActivity {
    @BindView(click = true, id = R.id.iv_search)
    private ImageView    search;
    @BindView(click = true, id = R.id.back)
    private ImageView    back;
    @BindView(id = R.id.view_pager)
    private ViewPager    viewpager;
    @BindView(click = true, id = R.id._send_tip)
    private CircleImageView sent_tip;// 发表动态

    private TabPageIndicator tab_page_indicator;
    private ViewPagerAdapter viewPagerAdapterPlus;
    /**
     * Starts empty, and if no community module is configured the pager gets no tabs at all.
     */
    private List<TabConfig> tab_list = new ArrayList<TabConfig>();
    /**
     * Position compared with the pager's current item to pick the search scope; defaults to 2, and
     * initModule overwrites it with the circle page's index j in the module's page configs (pages
     * [topic, circle] give 1).
     */
    private int circlecount = 2;
    /**
     * Tab index of the last topic tab. It stays -1 when no topic page is configured, and
     * onEventMainThread then leaves the tabs alone.
     */
    private int mTopicCussor = -1;
    String result; //配置信息
    /**
     * Ends up holding the last page config that initModule's inner loop examined.
     */
    AppModulePageConfigVo pageConfigVo;
    public IMRefreshTopic mIIMRefreshTopic;

    /**
     * 更新动态
     */
    public void setIMRefreshTopic(IMRefreshTopic mIIMRefreshTopic) {
        this.mIIMRefreshTopic = mIIMRefreshTopic;
    }

    @Override
    public void setRootView() {
        this.setContentView(R.layout.act_circle_main);
    }

    @Override
    public void initData() {
        super.initData();
        // Registers _act with the default EventBus so that onEventMainThread receives SendEvent
        // posts; onDestroy unregisters the same object, so the two calls must stay paired.
        EventBus.getDefault().register(_act);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // getExtras is null when the intent has no extras, hence the check; the back button
        // appears only for shortcut=true.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("shortcut", false)) {
                back.setVisibility(View.VISIBLE);
            }
        }
        // The title bar uses the theme background drawable when one exists, otherwise the plain
        // theme color.
        if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
            findViewById(R.id.title_layout).setBackgroundDrawable(ThemeUtils.getThemeBackground(_context));
        } else {
            findViewById(R.id.title_layout).setBackgroundColor(ThemeUtils.getThemeColor(getApplicationContext()));
        }
        // Must run before the adapter is built, because tab_list is filled only inside
        // initModule when a community module is found (else it stays empty).
        initModule();
        tab_page_indicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        viewPagerAdapterPlus = new ViewPagerAdapter(getSupportFragmentManager(), tab_list, null);
        // The offscreen limit equals the tab count, so all tab pages stay loaded once created;
        // with an empty list the ViewPager falls back to its minimum of 1.
        viewpager.setOffscreenPageLimit(tab_list.size());
        viewpager.setAdapter(viewPagerAdapterPlus);
        // The indicator is bound after the adapter is set, and page changes are then observed
        // through the indicator's listener instead of directly on the pager.
        tab_page_indicator.setViewPager(viewpager);
        tab_page_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                checkShowSearch(position);
            }
        });
        viewpager.setCurrentItem(0);
        // Called directly for page 0 because setCurrentItem(0) on a pager already at 0 does not
        // fire onPageSelected.
        checkShowSearch(0);
    }

    private void checkShowSearch(int position) {
        if (circlecount == position) {
            search.setVisibility(View.VISIBLE);
        } else {
            search.setVisibility(View.VISIBLE);
        }
    }

    private void initModule() {
        // If json2List returns null, tab_list, circlecount and mTopicCussor keep their defaults.
        result = NewModuleUtils.getSetting();
        List<AppModuleConfigVo> appModuleConfigVos = JsonUtils.json2List(result, AppModuleConfigVo[].class);
        if(appModuleConfigVos!=null) {
            for (int i = 0; i < appModuleConfigVos.size(); i++) {
                AppModuleConfigVo moduleConfigVo = appModuleConfigVos.get(i);
                // Module and page codes are matched with contains, not equals, so any code that
                // includes the marker text counts.
                if (moduleConfigVo.getModuleCode().contains("MODEL_CONFIG_COMMUNITY")) {  //圈子
                    List<AppModulePageConfigVo> pageConfigVos = moduleConfigVo.getModulePageConfgs();
                    // A fresh list is created for each matching module, so if several modules
                    // match, only the last one's tabs survive.
                    tab_list = new ArrayList<TabConfig>();
                    for (int j = 0; j < pageConfigVos.size(); j++) {
                        pageConfigVo = pageConfigVos.get(j);
                        if (pageConfigVo.getPageCode().contains("MODEL_CONFIG_COMMUNITY_TOPIC_PAGE")) { //主题页面
                            String mTopicName = pageConfigVo.getPageName();
                            TabConfig mtabConfig = new TabConfig();
                            if (mTopicName == null) {
                                mTopicName = getString(R.string.circle_myCircle_subjects);
                            }
                            mtabConfig.setTitle(mTopicName);
                            mtabConfig.setFragmentClass("com.sylefen.saas_reconfiguration.modules.circle.fragment.TopicFragment");
                            // Topic tabs store their page position j, as a string, as the current
                            // item, while circle tabs below get a fixed index of 7 instead.
                            mtabConfig.setCurrentItem(String.valueOf(j));
                            tab_list.add(mtabConfig);
                            // This is a tab position, not a page position: pages [circle, topic]
                            // give the topic tab index 1, and any later topic page overwrites it.
                            mTopicCussor = tab_list.size() - 1;
                        }
                        if (pageConfigVo.getPageCode().contains("MODEL_CONFIG_COMMUNITY_PAGE")) { //圈子页面
                            String mTopicName = pageConfigVo.getPageName();
                            TabConfig mCircleTabConfig = new TabConfig();
                            if (mTopicName == null) {
                                mTopicName = "圈子";
                            }
                            mCircleTabConfig.setTitle(mTopicName);
                            mCircleTabConfig.setFragmentClass("com.sylefen.saas_reconfiguration.modules.circle.fragment.CircleFragment");
                            mCircleTabConfig.setIndex(7);
                            tab_list.add(mCircleTabConfig);
                            // Records the circle page's position j in pageConfigVos; onClick
                            // compares it with the pager's current item to choose the search
                            // scope.
                            circlecount = j;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id._send_tip:// 发表动态: a topic or a vote, chosen in the post menu
                // Menu position 0 opens the topic screen and any other position opens the vote
                // screen, matching the order of the two strings.
                final SimpleListMenu postMenu = new SimpleListMenu(this, Arrays.asList(
                        getString(R.string.circle_post_topic), getString(R.string.post_vote_title)));
                postMenu.setItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        postMenu.dismiss();
                        Intent in = new Intent(_act, position == 0 ? PostTopicActivity.class : PostVoteActivity.class);
                        startActivity(in);
                    }
                });
                postMenu.setOnCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postMenu.dismiss();
                    }
                });
                // The menu is anchored to the bottom of the clicked view's root view.
                postMenu.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_search:// 搜索
                // Search_Flag is a static field set before launch, so CircleSearchActivity reads
                // it rather than an intent extra; it is "group" only when the current item equals
                // circlecount, otherwise "subject".
                CircleSearchActivity.Search_Flag = viewpager.getCurrentItem() == circlecount ? "group" : "subject";
                Intent intent = new Intent(this, CircleSearchActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * 通知刷新1-1主题
     */
    public void onEventMainThread(SendEvent event) {
        // Only a successful send, when there is a topic tab, switches to it, selects its inner
        // page 1 and refreshes that page's list.
        if (event.isSucceed() && mTopicCussor >= 0) {
            // Switches only when the pager is not already on the topic tab.
            if (mTopicCussor != viewpager.getCurrentItem()) {
                viewpager.setCurrentItem(mTopicCussor);
            }
            // The casts assume that the tab at mTopicCussor is a TopicFragment whose inner item 1
            // is a TopicSonFragment, which matches the class initModule sets for topic tabs.
            if (1 != ((TopicFragment) viewPagerAdapterPlus.getItem(mTopicCussor)).getViewPager().getCurrentItem()) {
                ((TopicFragment) viewPagerAdapterPlus.getItem(mTopicCussor)).getViewPager().setCurrentItem(1);
            }
            ((TopicSonFragment) ((TopicFragment) viewPagerAdapterPlus.getItem(mTopicCussor)).getCircleTabPagerAdapter().getItem(1)).onChangeListRefresh(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on the activity no longer receives SendEvent posts.
        EventBus.getDefault().unregister(_act);
    }
}
