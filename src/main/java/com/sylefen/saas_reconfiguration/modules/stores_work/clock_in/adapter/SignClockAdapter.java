/*
 * Turns each ClockRecordVo into a row showing its formatted sign time, device name and state name.
 * The state text is coloured by whether state equals 1. A row layout is inflated only when no
 * recycled view is offered, and its child views are looked up through ViewHolder.get.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.bean.ClockRecordVo;

import java.util.List;

/**
 * 打卡记录: one clock-in a row, its time, device and state (abnormal ones in red).
 */
public class SignClockAdapter extends SchoBaseAdapter<ClockRecordVo> {

    public SignClockAdapter(Context context, List<ClockRecordVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attach false because the list, not this method, adds the row to the
            // parent.
            convertView = mInflater.inflate(R.layout.item_sign_clock, parent, false);
        }
        ClockRecordVo record = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_sign_time)).setText(Utils.format(record.getSignTime()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_sign_device)).setText(record.getDeviceName());
        TextView state = (TextView) ViewHolder.get(convertView, R.id.tv_sign_state);
        state.setText(record.getStateName());
        // The colour is set on every call, so a recycled row that was red goes back to the normal
        // colour. Only state 1 is normal; any other value, 0 included, is shown red.
        state.setTextColor(mContext.getResources().getColor(
                record.getState() == 1 ? R.color.sign_normal : R.color.sign_abnormal));
        return convertView;
    }
}
