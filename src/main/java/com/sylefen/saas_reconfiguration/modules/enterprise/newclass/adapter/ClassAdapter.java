/*
 * Binds TrainingClassVo items to rows of lv_class_item. Each row shows the class name, current
 * stage, start and end dates, address and cover image, plus an apply label for classes that can be
 * joined. Rows are recycled through a ViewHolder kept in the view tag, and the stage name chooses
 * the tag's background and text color.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.TrainingClassVo;

import java.util.List;

public class ClassAdapter extends SchoBaseAdapter<TrainingClassVo> {

    /**
     * getView reads rows from this list. setData swaps it without calling notifyDataSetChanged, so
     * callers must refresh the list view themselves.
     */
    private List<TrainingClassVo> classlist;

    public ClassAdapter(Context context, List<TrainingClassVo> list) {
        super(context, list);
        this.classlist = list;
    }

    @Override
    public void setData(List<TrainingClassVo> list) {
        this.classlist = list;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder is built once for each inflated row and reused for later positions
            // through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_class_item, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrainingClassVo classinfovo = classlist.get(position);
        holder.tv_classname.setText(classinfovo.getClassName());
        // The stage name is both the tag text and the key for the styling below. It is compared
        // with equals, so it must not be null. A name matching none of the three labels sets no
        // style, so a recycled row keeps its previous background and color.
        holder.tv_classtag.setText(classinfovo.getCurrentStageName());
        // 判断是否可以申请加入
        if (classinfovo.getJoinStatus() == 1) {// 可以申请
            holder.tv_apply.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so rows line up whether or not joining is
            // allowed; any join status other than 1 hides it.
            holder.tv_apply.setVisibility(View.INVISIBLE);
        }

        // 根据状态设置不同颜色
        if (classinfovo.getCurrentStageName().equals("未开始")) {
            holder.tv_classtag.setBackgroundResource(R.drawable.class_tag_notstart);
            holder.tv_classtag.setTextColor(mContext.getResources().getColor(
                    R.color.class_tag_notstart));
        } else if (classinfovo.getCurrentStageName().equals("已结束")) {
            holder.tv_classtag.setBackgroundResource(R.drawable.class_tag_stop);
            holder.tv_classtag.setTextColor(mContext.getResources().getColor(R.color.class_tag_stop));
        } else if (classinfovo.getCurrentStageName().equals("进行中")) {
            holder.tv_classtag.setBackgroundResource(R.drawable.class_tag);
            holder.tv_classtag
                    .setTextColor(mContext.getResources().getColor(R.color.class_tag_ing));
        }

        holder.tv_starttime.setText(Utils.formatDate1(classinfovo.getStartTime()));
        holder.tv_stoptime.setText(Utils.formatDate1(classinfovo.getEndTime()));
        holder.tv_address.setText(classinfovo.getAddress());
        // Clearing the image first stops a recycled row from showing the previous class's picture
        // while the new one loads; class_default_img is passed in as the fallback drawable.
        holder.iv_class.setImageDrawable(null);
        ImageUtils.LoadImgWithErr(holder.iv_class, classinfovo.getImageUrl(),R.drawable.class_default_img);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_class;
        TextView tv_classname;
        TextView tv_classtag;
        TextView tv_starttime;
        TextView tv_stoptime;
        TextView tv_address;
        TextView tv_apply;

		public void initView(View view) {
            iv_class = (ImageView) view.findViewById(R.id.iv_class);
            tv_classname = (TextView) view.findViewById(R.id.tv_classname);
            tv_classtag = (TextView) view.findViewById(R.id.tv_classtag);
            tv_starttime = (TextView) view.findViewById(R.id.tv_starttime);
            tv_stoptime = (TextView) view.findViewById(R.id.tv_stoptime);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_apply = (TextView) view.findViewById(R.id.tv_apply);
        }

    }
}
