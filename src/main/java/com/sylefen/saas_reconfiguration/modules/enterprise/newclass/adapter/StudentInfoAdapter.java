/*
 * Lists class members from a list of StudentInfoVo. Each row shows the name, the company, and an
 * avatar chosen from the image URL and sex. Rows are recycled through a ViewHolder kept in the
 * view tag. Tapping a row opens PersonInfoActivity with that member's user id and name, the two
 * extras it reads when it starts.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity.PersonInfoActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.StudentInfoVo;

import java.util.List;

public class StudentInfoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is stored as given, and getCount, getItem and getView read it directly.
     */
    private List<StudentInfoVo> studentInfos;

    public StudentInfoAdapter(Context mContext, List<StudentInfoVo> studentInfos) {
        super();
        this.mContext = mContext;
        this.studentInfos = studentInfos;
    }

    @Override
    public int getCount() {
        return studentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return studentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not stay attached to a member when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_stdinfo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_stu_name);
            viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_stu_company);
            viewHolder.iv_head = (CircleImageView) convertView.findViewById(R.id.student_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StudentInfoVo info = studentInfos.get(position);
        viewHolder.tv_name.setText(info.getName());
        viewHolder.tv_company.setText(info.getCompany());
        String imUrl = info.getImageurl();

        ImageUtils.LoadAvatar(viewHolder.iv_head, imUrl, info.getSex());

        // A new listener is attached on every bind, so a recycled row opens the member now at its
        // position rather than the one it first showed.
        convertView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_company;
        public CircleImageView iv_head;
    }

    /**
     * Captures the position at bind time and looks the member up again in studentInfos when the
     * row is tapped.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, PersonInfoActivity.class);
            // PersonInfoActivity reads "userId" with getLongExtra, so the value arrives only if
            // getUserid returns a long; otherwise that screen falls back to 1.
            intent.putExtra("userId", studentInfos.get(position).getUserid());
            intent.putExtra("name", studentInfos.get(position).getName());
            mContext.startActivity(intent);
        }
    }

}
