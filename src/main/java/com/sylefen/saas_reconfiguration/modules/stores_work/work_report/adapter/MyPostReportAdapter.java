/*
 * Binds each TaskItemExtVo from the held list into a recycled row of R.layout.lv_post_work and
 * wires a tap on that row to open WorkReportDetailsActivity. getView shows the feedback usernames,
 * a report-type label chosen from the type code, the formatted send time and the description, and
 * shows tv_recall only for state 4. The list that getView reads is the field that setData
 * replaces, and setData itself requests no refresh.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.work_report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.stores_work.work_report.activity.WorkReportDetailsActivity;
import com.sylefen.saas_reconfiguration.modules.stores_work.work_report.bean.TaskItemExtVo;

import java.util.List;

/**
 * 已发布适配器
 */
public class MyPostReportAdapter extends SchoBaseAdapter<TaskItemExtVo> {

    /**
     * List that getView actually reads. It starts as the constructor's list and is later swapped
     * by setData.
     */
    private List<TaskItemExtVo> mypostreportlist;

    public MyPostReportAdapter(Context context, List<TaskItemExtVo> list) {
        super(context, list);
        this.mypostreportlist = list;
    }

    /**
     * Only reassigns the reference and neither calls super nor notifies, so rows show the new list
     * the next time getView runs.
     */
    @Override
    public void setData(List<TaskItemExtVo> list) {
        mypostreportlist = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a new row: inflate it and cache its views in a ViewHolder tag.
        // Otherwise reuse the holder stored on the recycled row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_post_work, null);
            viewHolder.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TaskItemExtVo taskItemExtVo = mypostreportlist.get(position);
        viewHolder.tv_report_type.setVisibility(View.VISIBLE);
        viewHolder.tv_postedmens.setText(taskItemExtVo.getFeedbackUsernames());
        // Codes 18, 19 and 20 select the day_report, week_report and month_report strings.
        if (taskItemExtVo.getType() == 18) {
            viewHolder.tv_report_type.setText(R.string.day_report);
        } else if (taskItemExtVo.getType() == 19) {
            viewHolder.tv_report_type.setText(R.string.week_report);
        } else if (taskItemExtVo.getType() == 20) {
            viewHolder.tv_report_type.setText(R.string.month_report);
        }
        viewHolder.tv_time.setText(Utils.formatDate2(taskItemExtVo.getSendTime()));
        viewHolder.tv_content.setText(taskItemExtVo.getItemDesc());

        // Visibility is set in both branches because a recycled row may still carry VISIBLE from
        // the item it showed before.
        if (taskItemExtVo.getState() == 4) {
            viewHolder.tv_recall.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_recall.setVisibility(View.GONE);
        }
        // The listener is reset on every bind so it captures this position's item rather than the
        // item the recycled row showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WorkReportDetailsActivity.class);
                // Prefixing "" turns each value into a String extra, so a task item id of 42 is
                // sent as "42".
                intent.putExtra("sendUser", "" + taskItemExtVo.getSendUser());
                intent.putExtra("taskitemid", "" + taskItemExtVo.getTaskItemId());
                intent.putExtra("taskItemUserId", "" + taskItemExtVo.getTaskItemUserId());
                intent.putExtra("objId", "" + taskItemExtVo.getObjId());
                intent.putExtra("type", "" + taskItemExtVo.getType());
                intent.putExtra("title", taskItemExtVo.getItemDesc());
                intent.putExtra("sex", taskItemExtVo.getSex());
                intent.putExtra("menu", true);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the five TextViews looked up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {

        TextView tv_postedmens;
        TextView tv_report_type;
        TextView tv_time;
        TextView tv_content;
        TextView tv_recall;
        public void initView(View convertView) {
            tv_postedmens = (TextView) convertView.findViewById(R.id.tv_postedmens);
            tv_report_type = (TextView) convertView.findViewById(R.id.tv_report_type);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            tv_recall = (TextView) convertView.findViewById(R.id.tv_recall);

        }
    }
}
