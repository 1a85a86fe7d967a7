/*
 * Feeds a ViewPager from a list of fragments supplied by the caller: page i is fragments.get(i),
 * and the page count is the list size.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the class screen: one fragment a tab, in the tabs' order.
 */
public class ClassFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ClassFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Keeps the caller's list itself. However, FragmentPagerAdapter reuses any fragment it has
        // already added for a position.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
