/*
 * Each row is filled fresh from the UserCommentVo at its position. The name line depends on
 * whether the comment's userId matches the one given to the constructor. The quote line appears
 * only when the comment has parent content. Both the text and the quote go through SmileUtils
 * after setText, so the emoji in them are handled the same way.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.circle.emoji.SmileUtils;
import com.sylefen.saas_reconfiguration.modules.usercenter.bean.UserCommentVo;

import java.util.List;

/**
 * 我的评论 rows: who wrote it ("我" for the signed-in user, else the name of who replied to me),
 * what it is on, the text with its emoji, the comment it replies to, and when.
 */
public class MyCommentAdapter extends SchoBaseAdapter<UserCommentVo> {

    /**
     * The signed-in user's id; if it is null, every row reads as a reply to me.
     */
    private final String userId;

    public MyCommentAdapter(Context context, List<UserCommentVo> list, String userId) {
        super(context, list);
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_comment, parent, false);
        }
        UserCommentVo vo = getItem(position);
        // Null in either place gives false: a null userId is caught first, and equals(null)
        // returns false.
        boolean mine = userId != null && userId.equals(vo.getUserId());
        ((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(mine
                ? mContext.getString(R.string.userCenter_myComment_me)
                : mContext.getString(R.string.userCenter_myComment_replyMe, vo.getUserName()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_obj_name)).setText(
                mContext.getString(R.string.userCenter_myComment_on, vo.getObjName()));
        ((TextView) ViewHolder.get(convertView, R.id.tv_time)).setText(Utils.format(vo.getCreateTime()));
        TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.tv_content);
        tvContent.setText(vo.getContent());
        // Runs after setText because it is handed the TextView, not the string.
        SmileUtils.transSmils(mContext, tvContent);
        TextView tvQuote = (TextView) ViewHolder.get(convertView, R.id.tv_quote);
        // Both branches set visibility because a reused row may still show an old quote.
        if (Utils.isEmpty(vo.getParentContent())) {
            tvQuote.setVisibility(View.GONE);
        } else {
            // Builds "<reply label> <parent user name>: <parent text>"; for example, name A and
            // text "hi" give "<reply label> A: hi".
            tvQuote.setText(mContext.getString(R.string.comment_reply) + " " + vo.getParentUserName() + ": "
                    + vo.getParentContent());
            SmileUtils.transSmils(mContext, tvQuote);
            tvQuote.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
