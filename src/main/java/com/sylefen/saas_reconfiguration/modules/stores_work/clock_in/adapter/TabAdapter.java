/*
 * Feeds a ViewPager from two parallel lists: fragments supplies the pages and their count, and
 * tabs supplies the title at the same index. Both lists are kept as given, so the caller must keep
 * them the same length and order. A tabs list shorter than fragments makes getPageTitle throw
 * IndexOutOfBoundsException for the extra pages.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.bean.TabConfigVo;

import java.util.List;

/**
 * Pages of a ViewPager: the given fragments, titled by the tabs of the same index.
 */
public class TabAdapter extends FragmentPagerAdapter {

    private final List<TabConfigVo> tabs;
    private final List<Fragment> fragments;

    public TabAdapter(FragmentManager fm, List<TabConfigVo> tabs, List<Fragment> fragments) {
        super(fm);
        this.tabs = tabs;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone; tabs is never consulted for it.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
