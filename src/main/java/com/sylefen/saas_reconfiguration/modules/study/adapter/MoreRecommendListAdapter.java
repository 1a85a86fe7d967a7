/*
 * Lays out each NewSeriesVo as a vertical stack of topic cells, one item_topical cell per topic.
 * Each cell is filled and made clickable by ThemeAdapter.bindTopical, with the description shown.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.NewSeriesVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.ArrayList;

/**
 * Recommended topics: each row is one loaded page (a NewSeriesVo) and shows that page's topics one
 * under another; a tap on a topic opens its page.
 */
public class MoreRecommendListAdapter extends SchoBaseAdapter<NewSeriesVo> {

    public MoreRecommendListAdapter(Context context, ArrayList<NewSeriesVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout page = (LinearLayout) (convertView != null ? convertView
                : mInflater.inflate(R.layout.item_recommend_page, parent, false));
        // A reused page still holds the cells of its earlier item, so they are all removed first.
        // Every bind then inflates fresh cells.
        page.removeAllViews();
        // getTopicals must not be null here. A page whose list is empty shows as an empty row.
        for (NewTopicalVo vo : getItem(position).getTopicals()) {
            // Inflated against the page with attachToRoot false, so it gets LinearLayout layout
            // params, then added by hand.
            View cell = mInflater.inflate(R.layout.item_topical, page, false);
            ThemeAdapter.bindTopical(mContext, cell, vo, true);
            page.addView(cell);
        }
        return page;
    }
}
