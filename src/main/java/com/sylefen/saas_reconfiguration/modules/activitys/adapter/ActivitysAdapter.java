/*
 * Binds a list of ActivityInfoVo items to lv_activitys_item rows and reuses row views through a
 * ViewHolder stored in each view's tag. getView inflates or recycles a row, then hands it to
 * showItemInfo. showItemInfo fills in the image, title and date range. With flag 1 it then colours
 * the text from a locally stored RecordVo; with any other flag it shows the item's attend time
 * instead. Tapping a row opens that activity through ActivityUtils.
 */
package com.sylefen.saas_reconfiguration.modules.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.DBUtil;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityInfoVo;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.RecordVo;
import com.sylefen.saas_reconfiguration.modules.activitys.utils.ActivityUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.usercenter.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：活动的适配器
 */
public class ActivitysAdapter extends SchoBaseAdapter<ActivityInfoVo> {
    /**
     * Read once in the constructor, so a user or organisation change is seen only by a new
     * adapter; both ids filter the RecordVo query.
     */
    private String userId;
    private String orgId;
    private int flag = 1;// 1 时按本地记录状态着色，其余显示参与时间

    /**
     * Both ids fall back to "0" when nothing is stored.
     */
    public ActivitysAdapter(Context context, List list, int flag) {
        super(context, list);
        this.flag = flag;
        userId = SPUtils.getString("userid", "0");
        orgId = SPUtils.getString("orgId", "0");
    }


    /**
     * Swaps the backing list by reference without notifying, so the list view redraws only after
     * the caller calls notifyDataSetChanged.
     */
    @Override
    public void setData(List list) {
        mItemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in the tag; otherwise the cached holder is reused and the findViewById
        // calls are skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_activitys_item, null);
            holder.ll_activitys = (LinearLayout) convertView.findViewById(R.id.ll_activitys);
            holder.iv_activity = (RoundImageView) convertView.findViewById(R.id.iv_activity);
            holder.tv_activity_title = (TextView) convertView.findViewById(R.id.tv_activity_title);
            holder.tv_activity_time = (TextView) convertView.findViewById(R.id.tv_activity_time);
            holder.tv_attend_time = (TextView) convertView.findViewById(R.id.tv_attend_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        showItemInfo(position, holder);
        return convertView;
    }


    private void showItemInfo(int position, ViewHolder holder) {
        final ActivityInfoVo actinfo = mItemList.get(position);
        ImageUtils.LoadImgWithErr(holder.iv_activity, actinfo.getActivityImg(), R.drawable.default_img);
        holder.tv_activity_title.setText(actinfo.getActivityName());
        holder.tv_activity_time.setText("活动时间: " + Utils.formatDate2(actinfo.getBeginTime()) + " — " + Utils.formatDate2(actinfo.getEndTime()));
        if (flag == 1) {
            // Starts empty, so a DbException leaves it empty and the row falls into the
            // not-completed colouring below.
            List<RecordVo> recordVos = new ArrayList<RecordVo>();
            try {
                recordVos = DBUtil.getDB().findAll(Selector.from(RecordVo.class).where("userId", "=", userId).and("orgId", "=", orgId).and("objectId", "=", actinfo.getActivityId()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Only the first matching record is checked. No record, or a state other than 2, gives
            // attend_activity_color; state 2 gives main_text. For example, state 1 shows the
            // attend colour.
            if (Utils.listIsNullOrEmpty(recordVos) || recordVos.get(0).getState() != 2) {
                holder.tv_activity_title.setTextColor(mContext.getResources().getColor(R.color.attend_activity_color));
                holder.tv_activity_time.setTextColor(mContext.getResources().getColor(R.color.attend_activity_color));
                holder.tv_attend_time.setVisibility(View.GONE);
            } else {
                holder.tv_activity_title.setTextColor(mContext.getResources().getColor(R.color.main_text));
                holder.tv_activity_time.setTextColor(mContext.getResources().getColor(R.color.main_text));
                holder.tv_attend_time.setVisibility(View.GONE);
            }
        } else {
            // An attend time of 0 counts as not attended and hides the line; any other value is
            // shown through formatDate3.
            if(actinfo.getAttendTime() != 0){
                holder.tv_attend_time.setText("已  参  与: "+Utils.formatDate3(actinfo.getAttendTime()));
                holder.tv_attend_time.setVisibility(View.VISIBLE);
            }else{
                holder.tv_attend_time.setVisibility(View.GONE);
            }
        }
        // Set on every bind, so a recycled row opens the activity it currently shows, not the one
        // it was first built for.
        holder.ll_activitys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getActivityInfo(mContext, actinfo.getActivityId(), "ACTLIST", "");
            }
        });
    }


    private class ViewHolder {
        LinearLayout ll_activitys;
        RoundImageView iv_activity;
        TextView tv_activity_title;
        TextView tv_activity_time;
        TextView tv_attend_time;
    }
}
