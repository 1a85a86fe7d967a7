/*
 * Draws each String[] row as the option text plus a check mark. The adapter never changes the
 * rows; the screen decides which ones are chosen and hands over new rows through setData.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;

import java.util.ArrayList;

/**
 * The options of a chooser screen, rows {option, "1" when chosen}: the chosen ones checked.
 */
public class SinglechooserAdapter extends SchoBaseAdapter<String[]> {

    public SinglechooserAdapter(Context context, ArrayList<String[]> list) {
        super(context, list);
    }

    /**
     * Only passes the list on to SchoBaseAdapter.
     */
    public void setData(ArrayList<String[]> list) {
        super.setData(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chooser_option, parent, false);
        }
        String[] row = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_chooser_option)).setText(row[0]);
        // Any value other than exactly "1", null included, reads as unchosen. INVISIBLE rather
        // than GONE keeps the mark's space, so the option text stays aligned whether or not it is
        // checked.
        ViewHolder.get(convertView, R.id.iv_chooser_check).setVisibility("1".equals(row[1]) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
