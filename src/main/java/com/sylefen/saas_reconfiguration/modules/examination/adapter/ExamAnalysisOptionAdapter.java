/*
 * Shows an answered question's options, one row each, with a letter taken from the row's position,
 * the option text and a mark. A row counts as chosen when the option's result is "1". The mark's
 * text and its activated state then depend on whether the option is correct.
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
import java.util.List;

/**
 * Options of an analysed question: the right ones marked "正确答案", the user's own choice marked
 * "你的选择" (its letter activated).
 */
public class ExamAnalysisOptionAdapter extends SchoBaseAdapter<ExamQuestionOptionVo> {

    public ExamAnalysisOptionAdapter(Context context, List<ExamQuestionOptionVo> options) {
        // A null list becomes an empty one, so the adapter always holds a list.
        super(context, options == null ? new ArrayList<ExamQuestionOptionVo>() : options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_exam_analysis_option, parent, false);
        }
        ExamQuestionOptionVo option = getItem(position);
        // Compared as "1".equals, so a null result counts as not chosen.
        boolean chosen = "1".equals(option.getResult());
        TextView letter = (TextView) ViewHolder.get(convertView, R.id.tv_option_letter);
        // Letters follow the position: row 0 is A, row 2 is C.
        letter.setText(String.valueOf((char) ('A' + position)));
        letter.setActivated(chosen);
        ((TextView) ViewHolder.get(convertView, R.id.tv_option_content)).setText(option.getContent());
        TextView mark = (TextView) ViewHolder.get(convertView, R.id.tv_option_mark);
        // A right option always shows the right mark, even when it was also chosen. The chosen
        // mark appears only on wrong options the user picked, and all other rows get empty text.
        if (option.getCorrect() == 1) {
            mark.setText(mContext.getString(R.string.exam_option_right));
            mark.setActivated(true);
        } else {
            mark.setText(chosen ? mContext.getString(R.string.exam_option_chosen) : "");
            mark.setActivated(false);
        }
        return convertView;
    }
}
