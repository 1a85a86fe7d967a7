/*
 * Shows the options of the question being answered and which of them are chosen. The chosen state
 * is a set of option ids held by reference from the caller. setData replaces the options and the
 * set together, while setSelected replaces only the set and then redraws. Rows use the option id
 * as their item id, so a list view can track them by id.
 */
package com.sylefen.saas_reconfiguration.modules.examination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamQuestionOptionVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Options of the question being answered, lettered A, B, C…; the chosen ones are marked as
 * activated. The item id of a row is its option's id.
 */
public class ExamOptionAdapter extends SchoBaseAdapter<ExamQuestionOptionVo> {

    /**
     * Holds option ids, not positions, so a selection keeps pointing at the same options whatever
     * order they are shown in.
     */
    private HashSet<Long> selected = new HashSet<Long>();

    public ExamOptionAdapter(Context context) {
        super(context);
    }

    /** The options and the ids chosen among them (null: none). */
    public void setData(List<ExamQuestionOptionVo> options, HashSet<Long> selected) {
        // The set is assigned before the options are handed on, so rows drawn for the new options
        // see the new selection. The caller's set object is kept as it is, not copied.
        this.selected = selected == null ? new HashSet<Long>() : selected;
        setData(options == null ? new ArrayList<ExamQuestionOptionVo>() : options);
    }

    public void setSelected(HashSet<Long> selected) {
        this.selected = selected == null ? new HashSet<Long>() : selected;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_evaluation_option, parent, false);
        }
        ExamQuestionOptionVo option = getItem(position);
        boolean chosen = selected.contains(option.getId());
        TextView letter = (TextView) ViewHolder.get(convertView, R.id.tv_option_letter);
        letter.setText(String.valueOf((char) ('A' + position)));
        letter.setActivated(chosen);
        TextView content = (TextView) ViewHolder.get(convertView, R.id.tv_option_content);
        content.setText(option.getContent());
        content.setActivated(chosen);
        return convertView;
    }
}
