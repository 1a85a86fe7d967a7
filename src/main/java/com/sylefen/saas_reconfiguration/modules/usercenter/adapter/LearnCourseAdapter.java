/*
 * getView reuses the row and fills it from the ReadingHistoryVo at that position. It decides
 * whether to show the day header by comparing with the item before, so the list must come with
 * each day's courses next to each other. Tapping the course area opens CourseInfoActivity with the
 * course id and the flag "hadlearn". Rows keep no state of their own; every field is set again on
 * each call.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.course.activity.CourseInfoActivity;
import com.sylefen.saas_reconfiguration.modules.course.utils.CategoryUtils;
import com.sylefen.saas_reconfiguration.modules.usercenter.bean.ReadingHistoryVo;

import java.util.List;

/**
 * 已学习课程 rows, newest day first: the day over its first course, then each course's picture,
 * title, column and the time it was last studied; a tap opens the course.
 */
public class LearnCourseAdapter extends SchoBaseAdapter<ReadingHistoryVo> {

    /** page: the page the list starts from; the rows do not depend on it. */
    public LearnCourseAdapter(Context context, List<ReadingHistoryVo> list, int page) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_learn_course, parent, false);
        }
        final ReadingHistoryVo vo = getItem(position);
        TextView tvDay = (TextView) ViewHolder.get(convertView, R.id.tv_day);
        // A header shows on the first row and wherever studyDay changes: days A, A, B give headers
        // on rows 0 and 2 only. studyDay must not be null here, or equals throws.
        boolean newDay = position == 0 || !vo.getStudyDay().equals(getItem(position - 1).getStudyDay());
        // Visibility is set both ways because a reused row may still carry the previous row's
        // state.
        tvDay.setVisibility(newDay ? View.VISIBLE : View.GONE);
        tvDay.setText(vo.getStudyDay());
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(convertView, R.id.iv_course_icon), vo.getSmallIcon(),
                R.drawable.default_img);
        ((TextView) ViewHolder.get(convertView, R.id.tv_course_title)).setText(vo.getTitle());
        CategoryUtils.setCategory(mContext, (TextView) ViewHolder.get(convertView, R.id.tv_course_column),
                vo.getColumnName());
        ((TextView) ViewHolder.get(convertView, R.id.tv_read_time)).setText(
                mContext.getString(R.string.userCenter_hadLearn_time, Utils.format(vo.getReadTime())));
        // A new listener is made on every bind and captures this row's vo, so a reused view never
        // opens the old course.
        ViewHolder.get(convertView, R.id.ll_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseInfoActivity.class);
                intent.putExtra("courseid", vo.getCourseId());
                intent.putExtra("flag", "hadlearn");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
