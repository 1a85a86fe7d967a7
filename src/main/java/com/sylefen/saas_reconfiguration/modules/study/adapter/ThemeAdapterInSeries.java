/*
 * One item_topical row per topic, bound by the inherited bindTopical with the description always
 * on.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.List;

/**
 * Topics one a row, with their description (the SERIES layout of ThemeActivity).
 */
public class ThemeAdapterInSeries extends ThemeAdapter {

    public ThemeAdapterInSeries(Context context, List<NewTopicalVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_topical, parent, false);
        }
        // true shows the description on every row, including rows reused from any earlier bind.
        bindTopical(mContext, convertView, getItem(position), true);
        return convertView;
    }
}
