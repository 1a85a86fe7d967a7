/*
 * Inherits all row drawing from SinglechooserAdapter, so several rows marked "1" simply show
 * several checks; which rows are chosen is up to the screen.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.activity;

import android.content.Context;

import java.util.ArrayList;

/**
 * The options of the multiple chooser screen, rows {option, "1" when chosen}: the chosen ones checked.
 */
public class MultipleChooserAdapter extends SinglechooserAdapter {

    public MultipleChooserAdapter(Context context, ArrayList<String[]> list) {
        super(context, list);
    }
}
