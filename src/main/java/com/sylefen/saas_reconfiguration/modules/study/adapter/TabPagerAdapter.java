/*
 * Adds nothing to CircleTabPagerAdapter: the constructor hands the fragment manager and the tab
 * configs straight to it.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.support.v4.app.FragmentManager;

import com.sylefen.saas_reconfiguration.modules.base.config.TabConfig;
import com.sylefen.saas_reconfiguration.modules.login.adapter.CircleTabPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a tab list, each made from its TabConfig's fragment class: the same pages as
 * CircleTabPagerAdapter, under the name the study-side screens use.
 */
public class TabPagerAdapter extends CircleTabPagerAdapter {

    /**
     * The tabs list is passed on as given, in its own order.
     */
    public TabPagerAdapter(FragmentManager fm, ArrayList<TabConfig> tabs) {
        super(fm, tabs);
    }
}
