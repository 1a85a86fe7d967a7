/*
 * Pairs list items into rows. getCount halves the list, rounding up, and getItem returns a row's
 * left topic at index position*2, while getView reads the right one at position*2+1. A row gets a
 * series heading when its left topic's _parentSeriesId differs from the previous row's left topic.
 * bindCell fills or blanks each half.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.List;

/**
 * Topics two a row (the CLASS layout of ThemeActivity). The list holds each series' topics padded
 * with a null to an even count, so a row never mixes two series; a null leaves its cell empty. A
 * row that starts a series is headed by the series' name.
 */
public class ThemeAdapterInType extends ThemeAdapter {

    public ThemeAdapterInType(Context context, List<NewTopicalVo> list) {
        super(context, list);
    }

    @Override
    public int getCount() {
        // Rounds up so an odd last item still gets a row. For example, 5 items give (5+1)/2 = 3
        // rows, the third with only a left cell, and 0 items give 0 rows.
        return (mItemList.size() + 1) / 2;
    }

    @Override
    public NewTopicalVo getItem(int position) {
        // Returns a row's left topic, not the item at that index: row 2 reads index 4. The result
        // can be null.
        return mItemList.get(position * 2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_theme_type, parent, false);
        }
        NewTopicalVo left = getItem(position);
        // On an odd total the right index runs past the list. For example, row 2 of 5 items asks
        // for index 5, so right is null and its cell is blanked.
        NewTopicalVo right = position * 2 + 1 < mItemList.size() ? mItemList.get(position * 2 + 1) : null;
        TextView heading = (TextView) ViewHolder.get(convertView, R.id.tv_series_name);
        // A heading marks the start of a series. It shows on row 0, after a row whose left topic
        // is null, or when the series id differs from the previous row's left topic. For example,
        // left ids 7, 7, 9 give headings on rows 0 and 2.
        if (left != null && (position == 0 || getItem(position - 1) == null
                || getItem(position - 1).get_parentSeriesId() != left.get_parentSeriesId())) {
            heading.setText(left.get_parentSeriesName());
            heading.setVisibility(View.VISIBLE);
        } else {
            // GONE keeps rows inside a series free of heading space and clears a heading left on a
            // reused row.
            heading.setVisibility(View.GONE);
        }
        bindCell(ViewHolder.get(convertView, R.id.cell_left), left);
        bindCell(ViewHolder.get(convertView, R.id.cell_right), right);
        return convertView;
    }

    private void bindCell(View cell, NewTopicalVo vo) {
        // A null topic is a padding item or lies past the end of the list.
        if (vo == null) {
            // INVISIBLE, unlike GONE, keeps the cell's space in the row.
            cell.setVisibility(View.INVISIBLE);
            // Cleared so a reused cell that once held a topic cannot open it while blank.
            cell.setOnClickListener(null);
        } else {
            cell.setVisibility(View.VISIBLE);
            bindTopical(mContext, cell, vo, false);
        }
    }
}
