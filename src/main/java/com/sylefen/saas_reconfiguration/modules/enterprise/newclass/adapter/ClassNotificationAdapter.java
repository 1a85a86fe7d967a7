/*
 * Binds each CourseNoticeInfoVo into an item_class_notice row: its title, its creation time
 * through Utils.format, its content and its publisher. Recycled views are reused, and every field
 * is rewritten on each bind.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.CourseNoticeInfoVo;

import java.util.List;

/**
 * The notices of a class: title, time, text and who published it.
 */
public class ClassNotificationAdapter extends SchoBaseAdapter<CourseNoticeInfoVo> {

    public ClassNotificationAdapter(Activity activity, List<CourseNoticeInfoVo> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_class_notice, parent, false);
        }
        // getItem reads from the list given to the constructor, so position must lie within that
        // list.
        CourseNoticeInfoVo notice = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_notice_title)).setText(notice.getTitle());
        ((TextView) ViewHolder.get(convertView, R.id.tv_notice_time)).setText(Utils.format(notice.getCreateTime()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_notice_content)).setText(notice.getContent());
        ((TextView) ViewHolder.get(convertView, R.id.tv_notice_publisher)).setText(notice.getPublisher());
        return convertView;
    }
}
