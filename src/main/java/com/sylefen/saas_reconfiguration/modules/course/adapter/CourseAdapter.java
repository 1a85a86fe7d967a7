/*
 * List adapter that draws each CourseItemBean row, with a mode fixed at construction. In one mode
 * a tap opens CourseInfoActivity; in the other it toggles the course in the adapter's private
 * checked list. That list is seeded from the caller, changed only by row taps, and read back
 * through getCheckedCourseList. Both getView and the click listener consult indexOf, so the check
 * box mirrors membership in the list after every bind and every tap.
 */
package com.sylefen.saas_reconfiguration.modules.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.CommentWidget.CommentWidget;
import com.sylefen.saas_reconfiguration.modules.course.activity.CourseInfoActivity;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Course rows: picture and title. A tap opens the course; in picker mode rows carry a check box
 * instead, and a tap checks or unchecks the course (courses are told apart by id), up to three.
 */
public class CourseAdapter extends SchoBaseAdapter<CourseItemBean> {

    /**
     * Fixed for the adapter's life; it decides both the check box visibility and what a tap does.
     */
    private final boolean pickerMode;
    /**
     * The adapter's own list, kept in insertion order, so edits here never change the list object
     * the caller passed in.
     */
    private final List<CourseItemBean> checked = new ArrayList<CourseItemBean>();

    /** The int is the caller's page size; rows do not need it. */
    public CourseAdapter(Context context, ArrayList<CourseItemBean> list, int pageSize) {
        this(context, list, pageSize, false, null);
    }

    /** In picker mode the courses of checked start out checked. */
    public CourseAdapter(Context context, ArrayList<CourseItemBean> list, int pageSize, boolean pickerMode,
                         List<CourseItemBean> checked) {
        super(context, list);
        this.pickerMode = pickerMode;
        if (checked != null) {
            // Copied entry by entry, so later changes to the caller's list do not reach this one.
            this.checked.addAll(checked);
        }
    }

    /** The courses checked now, in the order they were checked. */
    public List<CourseItemBean> getCheckedCourseList() {
        // A new list each time, so callers cannot change the selection through it.
        return new ArrayList<CourseItemBean>(checked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course, parent, false);
        }
        final CourseItemBean course = getItem(position);
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(convertView, R.id.iv_course_icon), course.getSmallIcon(),
                R.drawable.default_img);
        ((TextView) ViewHolder.get(convertView, R.id.tv_course_title)).setText(course.getTitle());
        final CheckBox check = (CheckBox) ViewHolder.get(convertView, R.id.cb_course_check);
        check.setVisibility(pickerMode ? View.VISIBLE : View.GONE);
        // Set on every bind, because convertView may be a recycled row that was checked for
        // another course.
        check.setChecked(indexOf(course) >= 0);
        // A new listener per bind captures this row's course and check box, replacing the one a
        // recycled view held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerMode) {
                    // A checked course is removed by its position. An unchecked one is added only
                    // while fewer than MAX_COURSES are checked; otherwise a toast names the limit
                    // and nothing changes. With the limit reached, tapping a checked course still
                    // unchecks it and frees a slot.
                    int index = indexOf(course);
                    if (index >= 0) {
                        checked.remove(index);
                    } else if (checked.size() < CommentWidget.MAX_COURSES) {
                        checked.add(course);
                    } else {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.comment_course_max, CommentWidget.MAX_COURSES));
                    }
                    // Read back from the list rather than flipping the box, so a refused add
                    // leaves the box unchecked.
                    check.setChecked(indexOf(course) >= 0);
                } else {
                    Intent intent = new Intent(mContext, CourseInfoActivity.class);
                    intent.putExtra("courseid", course.getCourseId());
                    intent.putExtra("flag", "course");
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Linear search by course id that returns the position in checked, or -1 when absent.
     */
    private int indexOf(CourseItemBean course) {
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i).getCourseId() == course.getCourseId()) {
                return i;
            }
        }
        return -1;
    }
}
