/*
 * Fills one message row per TeacherMessageVo, reusing recycled rows. Each row shows the avatar
 * through ImageUtils, the user name, the creation time formatted by Utils, and the text passed
 * through SmileUtils for emoji.
 */
package com.sylefen.saas_reconfiguration.modules.famousteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.circle.emoji.SmileUtils;
import com.sylefen.saas_reconfiguration.modules.famousteacher.bean.TeacherMessageVo;

import java.util.List;

/**
 * Messages left for a teacher: avatar, name, time and text (emoji shown as pictures).
 */
public class TeacherMessageAdapter extends SchoBaseAdapter<TeacherMessageVo> {

    public TeacherMessageAdapter(Context context, List<TeacherMessageVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_teacher_message, parent, false);
        }
        TeacherMessageVo message = getItem(position);
        ImageUtils.LoadAvatar((ImageView) ViewHolder.get(convertView, R.id.iv_message_head), message.getAvatar());
        ((TextView) ViewHolder.get(convertView, R.id.tv_message_name)).setText(message.getUserName());
        ((TextView) ViewHolder.get(convertView, R.id.tv_message_time)).setText(Utils.format(message.getCreateTime()));
        TextView content = (TextView) ViewHolder.get(convertView, R.id.tv_message_content);
        // setText replaces any text and spans left from a recycled row before the emoji step runs.
        content.setText(message.getContent());
        // transSmils gets only the view, not the text, so it works on what the view already holds;
        // setting the text after it would undo the emoji.
        SmileUtils.transSmils(mContext, content);
        return convertView;
    }
}
