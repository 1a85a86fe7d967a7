/*
 * Binds QuestionVo rows into item_class_question views. A tap opens ClassQaActivity with the whole
 * question as a Serializable extra. The author block is filled only when the question has a user.
 * Emoji codes in the content are converted after the text is set. The picture-count line shows
 * only when there are images.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.circle.emoji.SmileUtils;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.QuestionVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity.ClassQaActivity;

import java.util.List;

/**
 * The questions of a class: author, time, title, text with emoji, number of pictures and answers. A
 * tap opens the question with its answers.
 */
public class ClassQuestionAdapter extends SchoBaseAdapter<QuestionVo> {


    public ClassQuestionAdapter(Context context, List<QuestionVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_class_question, parent, false);
        }
        final QuestionVo question = getItem(position);
        // The avatar and nickname are set only when the question carries a user.
        if (question.getUser() != null) {
            ImageUtils.LoadAvatar((ImageView) ViewHolder.get(convertView, R.id.iv_avatar),
                    question.getUser().getAvasterURL(), question.getUser().getSex());
            ((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(question.getUser().getNickName());
        }
        ((TextView) ViewHolder.get(convertView, R.id.tv_time)).setText(Utils.format(question.getCreateDate()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_question_title)).setText(question.getTitle());
        TextView content = (TextView) ViewHolder.get(convertView, R.id.tv_question_content);
        content.setText(question.getContent());
        // transSmils takes the TextView instead of a string, so it has to run after setText has
        // put the content in.
        SmileUtils.transSmils(mContext, content);
        TextView pictures = (TextView) ViewHolder.get(convertView, R.id.tv_picture_count);
        // A null image list counts as 0. Three URLs show the line with 3, and zero URLs hide it.
        int count = question.getImgURLs() == null ? 0 : question.getImgURLs().size();
        pictures.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        pictures.setText(mContext.getString(R.string.class_question_pictures, count));
        ((TextView) ViewHolder.get(convertView, R.id.tv_answer_count)).setText(
                mContext.getString(R.string.class_question_answers, question.getCommentCount()));
        // A new listener is set on every bind and replaces the recycled view's old one. The final
        // question is captured, so the tap opens this row's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClassQaActivity.class);
                // Intent extras are marshalled, so the receiving screen gets its own copy of the
                // question and not this list's object.
                intent.putExtra("Qaclass", question);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
