/*
 * Feeds an expandable list from a list of stages. Each stage is a group and each course in its
 * getCourseLs list is a child. Both are looked up by position straight in the shared mStages list.
 * Group and child views are reused when offered and are filled each time from getGroup and
 * getChild.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewCourseVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewStageVo;

import java.util.ArrayList;

/**
 * A topic's stages (groups: name and course count) and their courses (children: picture and
 * title). The screen handles the taps.
 */
public class CourseThemeAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference and never copied. Changes the caller makes show in
     * the list view only after a notifyDataSetChanged call.
     */
    private final ArrayList<NewStageVo> mStages;

    public CourseThemeAdapter(Context context, ArrayList<NewStageVo> stages) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mStages = stages;
    }

    @Override
    public int getGroupCount() {
        return mStages.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Relies on getCourseLs not being null. NewStageVo starts it as an empty list, so a stage
        // with no courses reports zero children.
        return mStages.get(groupPosition).getCourseLs().size();
    }

    @Override
    public NewStageVo getGroup(int groupPosition) {
        return mStages.get(groupPosition);
    }

    @Override
    public NewCourseVo getChild(int groupPosition, int childPosition) {
        return mStages.get(groupPosition).getCourseLs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change whenever the list changes. hasStableIds returns
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A group row is inflated only when none is offered for reuse. Name and count are set
        // again on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_theme_group, parent, false);
        }
        // The count shown is the size of the stage's own course list: a stage holding three
        // courses fills study_course_num with 3.
        NewStageVo stage = getGroup(groupPosition);
        ((TextView) ViewHolder.get(convertView, R.id.tv_stage_name)).setText(stage.getStageName());
        ((TextView) ViewHolder.get(convertView, R.id.tv_stage_count)).setText(
                mContext.getString(R.string.study_course_num, stage.getCourseLs().size()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A child row is inflated only when none is offered for reuse. Picture and title are set
        // again on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_theme_child, parent, false);
        }
        NewCourseVo course = getChild(groupPosition, childPosition);
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(convertView, R.id.iv_course_icon), course.getSmallIcon(),
                R.drawable.default_img);
        ((TextView) ViewHolder.get(convertView, R.id.tv_course_title)).setText(course.getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list view pass child taps to the screen's child-click listener.
        return true;
    }
}
