/*
 * Builds each cell from a recycled or newly inflated item view and shows either the add cell or a
 * course's icon, title and delete mark. Taps go to the two abstract callbacks the host implements.
 * Only a null item in the list marks the plus cell, so the host puts the null where the plus
 * should appear.
 */
package com.sylefen.saas_reconfiguration.modules.base.view.CommentWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;

import java.util.List;

/**
 * The courses attached to a post, one cell each with a delete mark; a null item is the plus cell
 * that adds one. The host says what adding and deleting do.
 */
public abstract class CoursePickerAdapter extends SchoBaseAdapter<CourseItemBean> {

    public CoursePickerAdapter(Context context, List<CourseItemBean> list) {
        super(context, list);
    }

    /** The plus cell was tapped. */
    public abstract void callAddCourse();

    /** The delete mark of the course at position was tapped. */
    public abstract void callDeleteCourse(int position);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_picker, parent, false);
        }
        ImageView ivIcon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
        TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        View ivDelete = ViewHolder.get(convertView, R.id.iv_delete);
        CourseItemBean course = getItem(position);
        // A recycled view may still hold the listeners of the other kind of cell, so each branch
        // sets or clears the ones it depends on.
        if (course == null) {
            ivIcon.setImageResource(R.drawable.circle_add);
            tvName.setText(R.string.circle_course_add);
            ivDelete.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callAddCourse();
                }
            });
        } else {
            ImageUtils.LoadImgWithErr(ivIcon, course.getSmallIcon(), R.drawable.default_img);
            tvName.setText(course.getTitle());
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this view was last bound to; every rebind replaces this
                    // listener, so a recycled view reports its current row.
                    callDeleteCourse(position);
                }
            });
            // Clears the add listener a recycled plus cell may still hold, so tapping a course's
            // body does nothing and only its delete mark acts.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
