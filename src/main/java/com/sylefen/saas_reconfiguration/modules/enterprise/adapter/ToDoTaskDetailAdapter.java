/*
 * Fills each task item row. typeName maps objType to a label, the name is shown as is, and the
 * state text depends on both the item's state and the tasktype given at construction. The state
 * text is chosen in getView, and the activated flag lets the layout style finished items.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.enterprise.bean.TaskDetailItemVo;

import java.util.List;

/**
 * The items of a task: what kind (course, exam, practice, survey, vote, feedback, form), the name,
 * and whether the user has done it (an unfinished item of an expired task, tasktype 1, reads
 * expired).
 */
public class ToDoTaskDetailAdapter extends SchoBaseAdapter<TaskDetailItemVo> {

    /**
     * The same for every row; only the value 1 changes how unfinished items read.
     */
    private final int tasktype;

    public ToDoTaskDetailAdapter(Context context, List<TaskDetailItemVo> list, int tasktype) {
        super(context, list);
        this.tasktype = tasktype;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task_detail, parent, false);
        }
        TaskDetailItemVo item = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_item_type)).setText(typeName(item.getObjType()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_item_name)).setText(item.getObjName());
        TextView state = (TextView) ViewHolder.get(convertView, R.id.tv_item_state);
        // Only state 2 counts as done, and the activated flag follows it. Any other state reads
        // expired when tasktype is 1, and to-do otherwise.
        boolean done = item.getState() == 2;
        state.setText(done ? mContext.getString(R.string.task_item_done)
                : tasktype == 1 ? mContext.getString(R.string.task_item_expired) : mContext.getString(R.string.task_item_todo));
        state.setActivated(done);
        return convertView;
    }

    /**
     * Types 1 to 5, 12 and 13 have labels; any other value, such as 6, gives an empty type text
     * rather than failing.
     */
    private String typeName(int objType) {
        switch (objType) {
            case 1:
                return mContext.getString(R.string.task_type_course);
            case 2:
                return mContext.getString(R.string.classmanager_taskAndClassDetail_title1);
            case 3:
                return mContext.getString(R.string.classmanager_taskAndClassDetail_title2);
            case 4:
                return mContext.getString(R.string.classmanager_taskAndClassDetail_title3);
            case 5:
                return mContext.getString(R.string.classmanager_taskAndClassDetail_title4);
            case 12:
                return mContext.getString(R.string.task_type_feedback);
            case 13:
                return mContext.getString(R.string.task_type_form);
            default:
                return "";
        }
    }
}
