/*
 * Renders a list of ExamQuestionVo as rows of number, type title and content, reusing a recycled
 * row when the list view offers one. The type title comes from the same code-to-string mapping as
 * the catalogue screen.
 */
package com.sylefen.saas_reconfiguration.modules.examination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamQuestionVo;

/**
 * The questions of an analysed paper: number, type and content.
 */
public class ExamAnalysisAdpter extends SchoBaseAdapter<ExamQuestionVo> {

    public ExamAnalysisAdpter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to recycle; every field is then
        // overwritten, so no old text survives.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_exam_analysis, parent, false);
        }
        // Numbers come from the row position, not the question, so the third row shows "3.". A
        // null content shows as empty, and each $spaces$ blank marker becomes four underscores,
        // e.g. "A $spaces$ B" shows "A ____ B".
        ExamQuestionVo q = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.tv_question_no)).setText((position + 1) + ".");
        ((TextView) ViewHolder.get(convertView, R.id.tv_question_type)).setText(typeName(q.getQuestionTypeId()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_question_content)).setText(
                q.getContent() == null ? "" : q.getContent().replace("$spaces$", "____"));
        return convertView;
    }

    /**
     * Codes 1 to 5 map to fixed titles; any other value falls back to fill_question.
     */
    private String typeName(int type) {
        switch (type) {
            case 1:
                return mContext.getString(R.string.single_question);
            case 2:
                return mContext.getString(R.string.multiple_question);
            case 3:
                return mContext.getString(R.string.ture_or_false_question);
            case 4:
                return mContext.getString(R.string.short_question);
            case 5:
                return mContext.getString(R.string.reading_comprehension_question);
            default:
                return mContext.getString(R.string.fill_question);
        }
    }
}
