/*
 * Fills one teacher row per TeacherVo from a list the caller supplies, reusing recycled rows. The
 * head image is loaded through ImageUtils with a fallback drawable.
 */
package com.sylefen.saas_reconfiguration.modules.famousteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.famousteacher.bean.TeacherVo;

import java.util.List;

/**
 * Teacher rows: avatar, name, labels and the start of the introduction. The screen handles taps.
 */
public class TeacherAdapter extends SchoBaseAdapter<TeacherVo> {

    public TeacherAdapter(Context context, List<TeacherVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_teacher, parent, false);
        }
        TeacherVo teacher = getItem(position);
        // acq_teacher is passed as the picture to use when the head image cannot be shown.
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(convertView, R.id.iv_teacher_head), teacher.getUserhead(),
                R.drawable.acq_teacher);
        ((TextView) ViewHolder.get(convertView, R.id.tv_teacher_name)).setText(teacher.getName());
        TextView label = (TextView) ViewHolder.get(convertView, R.id.tv_teacher_label);
        // Commas between labels become two spaces, e.g. "Math,Physics" shows "Math  Physics". A
        // null label clears the text, so a recycled row keeps no old labels.
        label.setText(teacher.getLabel() == null ? "" : teacher.getLabel().replace(",", "  "));
        ((TextView) ViewHolder.get(convertView, R.id.tv_teacher_intro)).setText(teacher.getIntroduction());
        return convertView;
    }
}
