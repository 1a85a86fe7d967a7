/*
 * Renders one row per QuestionVo option statistic: lettered text, a progress bar from 0 to 100,
 * the percentage text and an answer count from a string resource. All values come from absPercent
 * and answerCount; percent is not used here.
 */
package com.sylefen.saas_reconfiguration.modules.examination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.examination.ExamUtils;
import com.sylefen.saas_reconfiguration.modules.examination.bean.QuestionVo;

import java.util.ArrayList;

/**
 * A survey or vote question's options with how they were answered: the option, a bar and the share
 * of the users who chose it, and their number.
 */
public class VoteAnalysisAdapter extends SchoBaseAdapter<QuestionVo> {

    public VoteAnalysisAdapter(Context context, ArrayList<QuestionVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_vote_analysis, parent, false);
        }
        // The cast to char makes 'A' + position a letter rather than a number in the
        // concatenation, e.g. row 1 gives "B. " followed by the content.
        QuestionVo option = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_vote_option)).setText(
                (char) ('A' + position) + ". " + option.getContent());
        ProgressBar bar = (ProgressBar) ViewHolder.get(convertView, R.id.pb_vote_percent);
        bar.setMax(100);
        // absPercent is a fraction, so 0.456 becomes 46 on the 100-step bar.
        bar.setProgress(Math.round(option.getAbsPercent() * 100));
        ((TextView) ViewHolder.get(convertView, R.id.tv_vote_percent)).setText(ExamUtils.formatAsPercent(option.getAbsPercent()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_vote_count)).setText(
                mContext.getString(R.string.vote_answer_count, option.getAnswerCount()));
        return convertView;
    }
}
