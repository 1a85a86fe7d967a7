/*
 * Hosts two class-list fragments in a ViewPager and uses a segmented control with two titles to
 * switch between them. initWidget builds the fragments and the pager adapter first and only then
 * binds the segmented group to that pager.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.ClassFragmentAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.fragment.AllClassFragment;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.fragment.MyClassFragment;
import com.sylefen.saas_reconfiguration.modules.enterprise.view.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ClassActivity extends SchoActivity {

    @BindView(id = R.id.sg_classgroup)
    private SegmentedGroup sg_classgroup;
    @BindView(id = R.id.classviewpager)
    private ViewPager classviewpager;
    /**
     * The order must match the fragment order in initFragment: index 0 is MyClassFragment and
     * index 1 is AllClassFragment.
     */
    private String[] titles = {"我的班级", "所有班级"};
    private ClassFragmentAdapter classFragmentAdapter;
    private List<Fragment> classlistfragment = new ArrayList<Fragment>();

    @Override
    public void setRootView() {
        setContentView(R.layout.act_class);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initFragment();
        sg_classgroup.initView(titles, classviewpager);
    }

    /**
     * Sets the pager's adapter and opens it on the first tab, so the pager already has pages when
     * the segmented group is attached to it.
     */
    private void initFragment() {
        classlistfragment.add(new MyClassFragment());
        classlistfragment.add(new AllClassFragment());
        classFragmentAdapter = new ClassFragmentAdapter(getSupportFragmentManager(), classlistfragment);
        classviewpager.setAdapter(classFragmentAdapter);
        classviewpager.setCurrentItem(0);
        classFragmentAdapter.notifyDataSetChanged();
    }
}
