/*
 * Binds each NewTopicalVo into an item_topical row through ThemeAdapter.bindTopical, which sets
 * the picture, name, course count, description and tap. This class only picks the layout and
 * whether descriptions show.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.List;

/**
 * Topics of the album list and of a topic search, one a row; showDescription adds each topic's
 * description under its name. A tap opens the topic's page.
 */
public class SeriesAdapter extends SchoBaseAdapter<NewTopicalVo> {

    /**
     * Fixed for the adapter's life. bindTopical sets the description's visibility on every bind,
     * so reused rows follow this flag.
     */
    private final boolean showDescription;

    public SeriesAdapter(Context context, List<NewTopicalVo> list, boolean showDescription) {
        super(context, list);
        this.showDescription = showDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_topical, parent, false);
        }
        ThemeAdapter.bindTopical(mContext, convertView, getItem(position), showDescription);
        return convertView;
    }
}
