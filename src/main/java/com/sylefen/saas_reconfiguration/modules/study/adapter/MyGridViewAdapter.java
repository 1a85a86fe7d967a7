/*
 * Hands a grid the views stored as its items, one per position.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;

import java.util.List;

/**
 * Grid cells that are views the screen has built already (e.g. selectable labels).
 */
public class MyGridViewAdapter extends SchoBaseAdapter<View> {

    public MyGridViewAdapter(Context context, List<View> views) {
        super(context, views);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the stored view is returned, so a position always gets the
        // same view object with whatever state the screen set on it.
        return getItem(position);
    }
}
