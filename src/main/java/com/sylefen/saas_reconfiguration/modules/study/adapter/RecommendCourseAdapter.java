/*
 * Fills item_recommend_course rows from RecommendCourseVo items, with the column label styled by
 * CategoryUtils.setCategory. Each row starts CourseInfoActivity for its own course.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.course.activity.CourseInfoActivity;
import com.sylefen.saas_reconfiguration.modules.course.utils.CategoryUtils;
import com.sylefen.saas_reconfiguration.modules.study.bean.RecommendCourseVo;

import java.util.List;

/**
 * 推荐课程 beside a course: picture, title and column; a tap opens that course.
 */
public class RecommendCourseAdapter extends SchoBaseAdapter<RecommendCourseVo> {

    public RecommendCourseAdapter(Context context, List<RecommendCourseVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their views. Every field and the click listener are set again below, so
        // nothing from an earlier item stays.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recommend_course, parent, false);
        }
        final RecommendCourseVo vo = getItem(position);
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(convertView, R.id.iv_course_icon), vo.getSmallIcon(),
                R.drawable.default_img);
        ((TextView) ViewHolder.get(convertView, R.id.tv_course_title)).setText(vo.getTitle());
        CategoryUtils.setCategory(mContext, (TextView) ViewHolder.get(convertView, R.id.tv_course_column),
                vo.getColumnName());
        // Bound on every call, so a reused row opens the course now at its position, reached
        // through the final vo.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from mContext, the context the adapter was built with.
                Intent intent = new Intent(mContext, CourseInfoActivity.class);
                intent.putExtra("courseid", vo.getCourseId());
                // Key and value are plain strings, so any change here must match where the course
                // screen reads "flag".
                intent.putExtra("flag", "recommend");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
