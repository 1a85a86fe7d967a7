/*
 * Shows one teacher's details: avatar, name, a row of tag chips built from a comma-separated
 * label, and three tabbed pages in a ViewPager. The TeacherVo is read from the SPUtils key
 * "teainfo", which TeacherActivity writes before opening this screen. initData builds the tab list
 * and the three fragments and attaches the TabAdapter. initWidget then fills the header views and
 * sets the first tab's color. Tab clicks and page swipes both recolor the three tab labels with
 * the theme color for the selected tab and gray for the others, so the highlight follows the
 * current page. Activity results go to the third page.
 */
package com.sylefen.saas_reconfiguration.modules.famousteacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ScreenUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.base.view.MyFlowLayout;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.famousteacher.bean.TeacherVo;
import com.sylefen.saas_reconfiguration.modules.famousteacher.fragment.TeacherCourseFragment;
import com.sylefen.saas_reconfiguration.modules.famousteacher.fragment.TeacherInfoFragment;
import com.sylefen.saas_reconfiguration.modules.famousteacher.fragment.TeacherMessageFragment;
import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.adapter.TabAdapter;
import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.bean.TabConfigVo;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class TeacherDetailInfoActivity extends SchoActivity {
    @BindView(id = R.id.ci_teaimg)
    private CircleImageView ci_teaimg;
    @BindView(id = R.id.nh_teadet)
    private NormalHeader nh_teadet;
    // 老师名称
    @BindView(id = R.id.tv_teaname)
    private TextView tv_teaname;
    // 老师标签
    @BindView(id = R.id.tags)
    private MyFlowLayout tags;
    // tab1
    @BindView(id = R.id.tv_tab0, click = true)
    private TextView tv_tab1;
    // tab2
    @BindView(id = R.id.tv_tab1, click = true)
    private TextView tv_tab2;
    // tab3
    @BindView(id = R.id.tv_tab2, click = true)
    private TextView tv_tab3;
    /**
     * Holds the label split on commas; each entry becomes one chip.
     */
    private String[] teatag;

    private TeacherVo teacherVo;
    private String teainfo;
    // TabAdapter
    private TabAdapter tabAdapter;
    /**
     * tablist and fragmentList share the same order: entry i describes and supplies ViewPager page
     * i.
     */
    private List<TabConfigVo> tablist = new ArrayList<TabConfigVo>();
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    @BindView(id = R.id.vp_detail)
    private ViewPager vp_detail;

    // theme color
    int theme;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_tea_detailinfo);
    }

    @Override
    public void initData() {
        super.initData();
        // Reads the teacher saved by the list screen; this screen has no other source for
        // teacherVo.
        teainfo = SPUtils.getString("teainfo");
        teacherVo = JsonUtils.jsonToObject(teainfo, TeacherVo.class);
        // Tabs and fragments are built here so the adapter is attached before the pager is used in
        // initWidget.
        initPageItem();
        initFragment();
    }

    @Override
    public void initWidget() {
        // The theme color is stored in a field because the tab click and page listeners reuse it
        // for the selected tab.
        theme = ThemeUtils.getThemeColor(this);
        // Loads the avatar from the teacher's userhead, with a default teacher drawable as
        // fallback.
        ImageUtils.LoadImgWithErr(ci_teaimg, teacherVo.getUserhead(), R.drawable.acq_teacher);
        tv_teaname.setText(teacherVo.getName());
        if (!Utils.isEmpty(teacherVo.getLabel())) {
            // "math,physics" gives two chips; parts are not trimmed, so a space after a comma
            // stays in the chip text. An empty label adds no chips.
            teatag = teacherVo.getLabel().split(",");
            for (String tag : teatag) {
                TextView textview = new TextView(_act);
                textview.setText(tag);
                textview.setTextColor(Color.WHITE);
                textview.setTextSize(12f);
                textview.setBackgroundResource(R.drawable.tvbg_teacher_tag);
                // Sizes are given in dp and turned into pixels for the screen: 3dp padding on
                // every side, and 8dp left and 5dp bottom margins.
                textview.setPadding(ScreenUtils.dip2px(this, 3f), ScreenUtils.dip2px(this, 3f), ScreenUtils.dip2px(this, 3f), ScreenUtils.dip2px(this, 3f));
                MyFlowLayout.LayoutParams lp = new MyFlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = ScreenUtils.dip2px(this, 8f);
                lp.bottomMargin = ScreenUtils.dip2px(this, 5f);
                textview.setLayoutParams(lp);
                tags.addView(textview);
            }
        }
        super.initWidget();
        // Passing null for the right icon leaves onRightClick empty.
        nh_teadet.initView(R.drawable.form_back, getString(R.string.tea_tatail_info), null, new NormalHeader.HeaderListener() {

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        // After setCurrentItem(0), the switch always takes case 0, so the first tab starts
        // highlighted.
        vp_detail.setCurrentItem(0);
        switch (vp_detail.getCurrentItem()) {
            case 0:
                tv_tab1.setTextColor(theme);
                tv_tab2.setTextColor(getResources().getColor(R.color.gray));
                tv_tab3.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                tv_tab2.setTextColor(theme);
                tv_tab1.setTextColor(getResources().getColor(R.color.gray));
                tv_tab3.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                tv_tab3.setTextColor(theme);
                tv_tab2.setTextColor(getResources().getColor(R.color.gray));
                tv_tab1.setTextColor(getResources().getColor(R.color.gray));
                break;

            default:
                break;
        }

        vp_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Repeats the coloring in onClick so that swiping between pages moves the highlight
            // too.
            @Override
            public void onPageSelected(int position) {

                switch (position) {

                    case 0:
                        tv_tab1.setTextColor(theme);
                        tv_tab2.setTextColor(getResources().getColor(R.color.gray));
                        tv_tab3.setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 1:
                        tv_tab2.setTextColor(theme);
                        tv_tab1.setTextColor(getResources().getColor(R.color.gray));
                        tv_tab3.setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 2:
                        tv_tab3.setTextColor(theme);
                        tv_tab2.setTextColor(getResources().getColor(R.color.gray));
                        tv_tab1.setTextColor(getResources().getColor(R.color.gray));
                        break;

                    default:
                        break;
                }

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
     * Adds three TabConfigVo entries, each holding its page index as a string ("0", "1", "2"). It
     * appends to the field, so calling it twice would give six tabs.
     */
    private List<TabConfigVo> initPageItem() {

        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                TabConfigVo tabConfig = new TabConfigVo();
                tabConfig.setTitle(getString(R.string.tea_tabname_1));
                tabConfig.setCurrentItem(i + "");
                tablist.add(tabConfig);
            }
            if (i == 1) {
                TabConfigVo tabConfig = new TabConfigVo();
                tabConfig.setTitle(getString(R.string.tea_tabname_2));
                tabConfig.setCurrentItem(i + "");
                tablist.add(tabConfig);
            }
            if (i == 2) {
                TabConfigVo tabConfig = new TabConfigVo();
                tabConfig.setTitle(getString(R.string.tea_tabname_3));
                tabConfig.setCurrentItem(i + "");
                tablist.add(tabConfig);
            }
        }
        return tablist;

    }

    private void initFragment() {
        fragmentList.add(new TeacherInfoFragment());
        fragmentList.add(new TeacherCourseFragment());
        fragmentList.add(new TeacherMessageFragment());
        tabAdapter = new TabAdapter(getSupportFragmentManager(), tablist, fragmentList);
        // The offscreen limit equals the page count (3), so the ViewPager keeps all three
        // fragments alive and does not rebuild them when switching tabs.
        vp_detail.setOffscreenPageLimit(fragmentList.size());
        vp_detail.setAdapter(tabAdapter);

    }

    @Override
    public void onClick(View v) {
        // tv_tab1, tv_tab2 and tv_tab3 are bound to ids tv_tab0, tv_tab1 and tv_tab2. The cases
        // switch on those ids, so id tv_tab0 selects page 0.
        int id = v.getId();
        switch (id) {
            case R.id.tv_tab0:
                // Colors are set here directly because setCurrentItem does not call onPageSelected
                // when the page is already selected.
                tv_tab1.setTextColor(theme);
                tv_tab2.setTextColor(getResources().getColor(R.color.gray));
                tv_tab3.setTextColor(getResources().getColor(R.color.gray));
                vp_detail.setCurrentItem(0);

                break;
            case R.id.tv_tab1:
                tv_tab2.setTextColor(theme);
                tv_tab1.setTextColor(getResources().getColor(R.color.gray));
                tv_tab3.setTextColor(getResources().getColor(R.color.gray));
                vp_detail.setCurrentItem(1);

                break;
            case R.id.tv_tab2:
                tv_tab3.setTextColor(theme);
                tv_tab2.setTextColor(getResources().getColor(R.color.gray));
                tv_tab1.setTextColor(getResources().getColor(R.color.gray));
                vp_detail.setCurrentItem(2);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result on to adapter item 2, the third page, created in initFragment
        // as TeacherMessageFragment.
        super.onActivityResult(requestCode, resultCode, data);
        ((TabAdapter) vp_detail.getAdapter()).getItem(2).onActivityResult(requestCode, resultCode, data);
    }

}
