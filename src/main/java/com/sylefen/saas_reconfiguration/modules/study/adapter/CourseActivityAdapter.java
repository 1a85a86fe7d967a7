/*
 * Turns a course's related activities into list rows. setData unwraps an ObjectRelateActivityVo
 * into the row list mItemList and keeps the wrapper in info. getView fills each row and attaches a
 * click that passes the activity id, with the entry type and id from that same wrapper, to
 * ActivityUtils.getActivityInfo.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityInfoOfObjectVo;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ObjectRelateActivityVo;
import com.sylefen.saas_reconfiguration.modules.activitys.utils.ActivityUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;

import java.util.ArrayList;

/**
 * 相关活动 of a course: picture, name, time and whether the user has taken part; a tap opens the
 * activity, entered from the course (enterObjType, enterObjId).
 */
public class CourseActivityAdapter extends SchoBaseAdapter<ActivityInfoOfObjectVo> {

    /**
     * The click handlers read this when a row is tapped, not when it is bound, so a later setData
     * changes what rows bound earlier pass on.
     */
    private ObjectRelateActivityVo info;

    public CourseActivityAdapter(Context context, ObjectRelateActivityVo info) {
        super(context);
        setData(info);
    }

    /** Takes the object's activities; the host calls notifyDataSetChanged. */
    public void setData(ObjectRelateActivityVo info) {
        // A null argument becomes an empty wrapper, so info is never null afterwards and the click
        // handler can always call its getters.
        this.info = info == null ? new ObjectRelateActivityVo() : info;
        ArrayList<ActivityInfoOfObjectVo> list = this.info.getObjActVoLs();
        // A null list becomes an empty one, so mItemList is never null after setData.
        mItemList = list == null ? new ArrayList<ActivityInfoOfObjectVo>() : list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse. Every field below is set again,
        // so a reused row keeps no data from its earlier item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_activity, parent, false);
        }
        final ActivityInfoOfObjectVo vo = getItem(position);
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(convertView, R.id.iv_activity), vo.getActivityImg(),
                R.drawable.default_img);
        ((TextView) ViewHolder.get(convertView, R.id.tv_activity_title)).setText(vo.getActivityName());
        ((TextView) ViewHolder.get(convertView, R.id.tv_activity_time)).setText(mContext.getString(
                R.string.course_activity_time, Utils.formatDate2(vo.getBeginTime()), Utils.formatDate2(vo.getEndTime())));
        // Any value above zero shows the taken-part mark. Zero or below hides it with GONE, so it
        // takes no space in the row.
        ViewHolder.get(convertView, R.id.tv_activity_passed).setVisibility(vo.getIsPassed() > 0 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a reused row opens the activity now at its
        // position, reached through the final vo.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getActivityInfo(mContext, vo.getActivityId(), info.getEnterObjType(), info.getEnterObjId());
            }
        });
        return convertView;
    }
}
