/*
 * Fills each task row from a TaskBean. It shows the name, a state label picked from the
 * task_states array, a count of items done out of all, and a formatted deadline when one is set.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.enterprise.bean.TaskBean;

import java.util.List;

/**
 * The user's tasks: name, state, items done of all, and the deadline.
 */
public class TaskAdapter extends SchoBaseAdapter<TaskBean> {

    public TaskAdapter(Context context, List<TaskBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task, parent, false);
        }
        TaskBean task = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_task_name)).setText(task.getTaskName());
        TextView state = (TextView) ViewHolder.get(convertView, R.id.tv_task_state);
        String[] states = mContext.getResources().getStringArray(R.array.task_states);
        // An empty state counts as 0, and an index outside the array also falls back to the first
        // label: state "7" with four labels shows states[0].
        int stateIndex = Utils.isEmpty(task.getState()) ? 0 : Integer.parseInt(task.getState());
        state.setText(states[stateIndex >= 0 && stateIndex < states.length ? stateIndex : 0]);
        // Activated only for state "2", so the layout can style that state apart. Below, the
        // deadline text is left blank when expiredTime is 0 or less.
        state.setActivated("2".equals(task.getState()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_task_progress)).setText(
                mContext.getString(R.string.task_progress, task.getFinishedCount(), task.getItemCount()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_task_time)).setText(task.getExpiredTime() > 0
                ? mContext.getString(R.string.task_expired_time, Utils.formatDate1(task.getExpiredTime())) : "");
        return convertView;
    }
}
