/*
 * Binds SignDefineVo items, one per sign-in session, to rows that show the session name, start and
 * end times, and the late, signed and unsigned counts. Two progress bars split the signed and
 * unsigned shares. getView recycles rows through a ViewHolder in the view tag and hands the
 * binding to showClassStatisticalSignItem, which reads the item from the base class's mItemList.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.SignDefineVo;

import java.util.List;

/***
 * 班级签到统计adapter
 */
public class ClassStatisticalSignAdapter extends SchoBaseAdapter<SignDefineVo> {

    public ClassStatisticalSignAdapter(Context context, List<SignDefineVo> list) {
        super(context, list);
    }

    /**
     * setData changes nothing, so the rows shown depend only on what the base class holds from the
     * constructor.
     */
    @Override
    public void setData(List<SignDefineVo> datas) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.lv_class_statistical_sign_item, null);
            vh.initViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        showClassStatisticalSignItem(position, vh, convertView);
        return convertView;
    }

    class ViewHolder {
        TextView tv_sign_name;// 签到名称
        TextView tv_sign_time;// 签到开始时间
        TextView tv_sign_endtime;// 签到结束时间
        TextView tv_late_num;// 迟到人数
        RoundCornerProgressBar sign_progress;// 签到进度
        RoundCornerProgressBar unsign_progress;// 未签到进度
        TextView tv_sign_num;// 已签到人数
        TextView tv_unsign_num;// 未签到人数

        private void initViewHolder(View view) {
            tv_sign_name = (TextView) view.findViewById(R.id.tv_sign_name);
            tv_sign_time = (TextView) view.findViewById(R.id.tv_sign_time);
            tv_sign_endtime = (TextView) view.findViewById(R.id.tv_sign_endtime);
            tv_late_num = (TextView) view.findViewById(R.id.tv_late_num);
            sign_progress = (RoundCornerProgressBar) view.findViewById(R.id.sign_progress);
            unsign_progress = (RoundCornerProgressBar) view.findViewById(R.id.unsign_progress);
            tv_sign_num = (TextView) view.findViewById(R.id.tv_sign_num);
            tv_unsign_num = (TextView) view.findViewById(R.id.tv_unsign_num);
        }
    }

    /****
     * 显示签到
     *
     * @param position
     * @param vh
     * @param convertView
     */
    @SuppressWarnings("static-access")
    private void showClassStatisticalSignItem(int position, ViewHolder vh, View convertView) {

        // All six values are read from the same item at this position.
        String sign_name = mItemList.get(position).getName();
        String sign_time = mItemList.get(position).getBeginTime();
        String sign_endtime = mItemList.get(position).getEndTime();
        int late_num = mItemList.get(position).getLateCount();
        int sign_num = mItemList.get(position).getSignCount();
        int unsign_num = mItemList.get(position).getUnSignCount();

        vh.tv_sign_name.setText(sign_name);
        // Begin and end times arrive as strings and must parse as a long. Any other text makes
        // Long.parseLong throw NumberFormatException, and the row is not bound.
        vh.tv_sign_time.setText(Utils.formatDate1(Long.parseLong(sign_time)));
        vh.tv_sign_endtime.setText(Utils.formatDate1(Long.parseLong(sign_endtime)));
        // Each count is turned into text by concatenating it with an empty string. Passing a bare
        // int to setText would be read as a string resource id instead.
        vh.tv_late_num.setText(late_num + "");
        vh.tv_sign_num.setText(sign_num + "");
        vh.tv_unsign_num.setText(unsign_num + "");

        // 比例( 签到/(签到+未签到));如果除法有小数，会被截取。
        vh.sign_progress.setMax(100);
        // Both bars use a scale of 0 to 100, so the progress values set below are percentages.
        vh.unsign_progress.setMax(100);
        // For example, 2 signed and 1 unsigned gives total 3: the signed share is 200 / 3 = 66
        // and the unsigned share is 34. The unsigned bar always takes the remainder, so the two
        // bars sum to 100.
        int total = sign_num + unsign_num;
        // 没有人员时不显示进度，避免除以零
        int signPercent = total == 0 ? 0 : 100 * sign_num / total;
        int unsignPercent = total == 0 ? 0 : 100 - signPercent;
        vh.sign_progress.setProgress(signPercent);
        vh.unsign_progress.setProgress(unsignPercent);
    }

}
