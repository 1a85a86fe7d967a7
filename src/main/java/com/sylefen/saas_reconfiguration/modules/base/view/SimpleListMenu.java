/*
 * Bottom menu built as a focusable PopupWindow from one layout that holds a list and a cancel
 * button. An ArrayAdapter fills one text row per string. An optional colour array, read in the
 * adapter's getView, tints rows by position. Listeners come from the host through the two setters.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;

import java.util.List;

/**
 * A menu that rises from the bottom of the screen: one row per item and a cancel button. The
 * host sets what a row tap and the cancel button do (and dismisses the menu itself).
 */
public class SimpleListMenu extends PopupWindow {

    private final ListView lv_menu;
    private final Button bt_cancel;
    /**
     * Empty by default, so no row is tinted until setMenuListColor is called.
     */
    private int[] colors = new int[0];

    public SimpleListMenu(Activity activity, List<String> items) {
        super(LayoutInflater.from(activity).inflate(R.layout.view_simple_list_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        lv_menu = (ListView) root.findViewById(R.id.lv_menu);
        bt_cancel = (Button) root.findViewById(R.id.bt_menu_cancel);
        lv_menu.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_simple_list_menu, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout's root must be a TextView for this cast. For example, with two
                // colours and four items, rows 0 and 1 get the colours.
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (position < colors.length) {
                    row.setTextColor(colors[position]);
                }
                return row;
            }
        });
        // A transparent background drawable together with outside-touchable lets a touch outside
        // the menu close the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setItemListener(AdapterView.OnItemClickListener listener) {
        lv_menu.setOnItemClickListener(listener);
    }

    public void setOnCancel(View.OnClickListener listener) {
        bt_cancel.setOnClickListener(listener);
    }

    /** Text colours of the rows, from the first row on; rows past the array keep the default. */
    public void setMenuListColor(int[] colors) {
        // The array is kept by reference, not copied, and the adapter is refreshed so visible rows
        // repaint at once.
        this.colors = colors;
        ((ArrayAdapter<?>) lv_menu.getAdapter()).notifyDataSetChanged();
    }
}
