/*
 * Binds each TeacherVo into an item_class_teacher row, reusing recycled views. The portrait goes
 * through ImageUtils.LoadAvatar with the teacher's image URL and sex. Name, title and description
 * are set as plain text.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.TeacherVo;

import java.util.List;

/**
 * The teachers of a class: portrait, name, title and introduction.
 */
public class ClassIntroductionAdapter extends SchoBaseAdapter<TeacherVo> {

    public ClassIntroductionAdapter(Context context, List<TeacherVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_class_teacher, parent, false);
        }
        TeacherVo teacher = getItem(position);
        // Sex is passed along with the URL. Every field is rewritten on each bind, so a recycled
        // row does not keep the previous teacher's values.
        ImageUtils.LoadAvatar((ImageView) ViewHolder.get(convertView, R.id.iv_teacher), teacher.getImageUrl(),
                teacher.getSex());
        ((TextView) ViewHolder.get(convertView, R.id.tv_teacher_name)).setText(teacher.getName());
        ((TextView) ViewHolder.get(convertView, R.id.tv_teacher_title)).setText(teacher.getTitle());
        ((TextView) ViewHolder.get(convertView, R.id.tv_teacher_desc)).setText(teacher.getDescription());
        return convertView;
    }
}
