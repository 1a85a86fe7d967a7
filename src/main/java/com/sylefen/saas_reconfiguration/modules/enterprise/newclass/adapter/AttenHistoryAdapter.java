/*
 * Binds AttenHistoryVo records into item_atten_history rows, reusing recycled views and finding
 * subviews through ViewHolder. It sets each row's sign-in name, its time through Utils.format, and
 * its state. State 2 reads as late, and every other value reads as on time.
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
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.AttenHistoryVo;

import java.util.List;

/**
 * The user's sign-ins in a class: the sign-in's name, when, and whether it was on time or late.
 */
public class AttenHistoryAdapter extends SchoBaseAdapter<AttenHistoryVo> {

    public AttenHistoryAdapter(Activity activity, List<AttenHistoryVo> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_atten_history, parent, false);
        }
        AttenHistoryVo sign = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_sign_name)).setText(sign.getSignName());
        ((TextView) ViewHolder.get(convertView, R.id.tv_sign_time)).setText(Utils.format(sign.getSignTime()));
        TextView state = (TextView) ViewHolder.get(convertView, R.id.tv_sign_state);
        // Only 2 counts as late, so 1, 0 or any unknown state shows the on-time text. setSelected
        // uses the same test, so any selector in the layout follows the late state.
        state.setText(sign.getState() == 2 ? R.string.class_sign_late : R.string.class_sign_ontime);
        state.setSelected(sign.getState() == 2);
        return convertView;
    }
}
