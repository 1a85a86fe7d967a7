/*
 * Checks the text, then posts it through HttpUtils. There is one entry point per target, a course,
 * activity or library comment or a circle reply, and both share the empty check and one callback
 * factory. Content is trimmed before sending, so leading and trailing blanks never reach the
 * server. The callback only reports the outcome; on success, closing the dialog is left to the
 * Refresh the caller passes, while empty input and both error paths close it here.
 */
package com.sylefen.saas_reconfiguration.modules.comments.utils;

import android.app.Activity;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.comments.bean.CommentVo;
import com.sylefen.saas_reconfiguration.modules.comments.bean.NewCommentVo;

import org.json.JSONObject;

/**
 * Sends a comment or a reply. The host has opened the loading dialog: a sent comment toasts and
 * calls Refresh.refresh() (where the host closes the dialog, reloads and resets its input); empty
 * content, a refusal or a network failure closes the dialog and toasts why.
 */
public class SendComment {

    /** What a comment row's reply button calls on its host. */
    public interface SendReply {
        /**
         * Rows may be built from either comment bean, so an implementer must handle both
         * overloads.
         */
        void reply(CommentVo comment);

        void reply(NewCommentVo comment);
    }

    /**
     * Must be non-null whenever the content is not blank, because onSuccess calls it without a
     * check.
     */
    public interface Refresh {
        void refresh();
    }

    /**
     * A comment on a course ("1"), an activity ("6") or a library item ("8"); parentId is "0" for a
     * top-level comment, else the commentId replied to.
     */
    public static void sendComment(Activity activity, String content, String objType, String objId,
                                   String parentId, Refresh refresh) {
        // Blank text stops here before any request is made; the dialog is already closed and the
        // toast shown.
        if (isEmpty(activity, content)) {
            return;
        }
        HttpUtils.sendComment(objType, objId, parentId, content.trim(), callback(activity, refresh));
    }

    /** A reply, anonymous when anonymousFlag is 1, to the comment targetCommentId of a circle topic. */
    public static void sendCircleComment(Activity activity, String content, String targetCommentId,
                                         String subjectId, int anonymousFlag, Refresh refresh) {
        if (isEmpty(activity, content)) {
            return;
        }
        HttpUtils.replyCircleComment(subjectId, targetCommentId, content.trim(), anonymousFlag,
                callback(activity, refresh));
    }

    private static boolean isEmpty(Activity activity, String content) {
        // Whitespace-only text counts as empty: "   " trims to length 0 and is refused the same
        // way as null.
        if (content == null || content.trim().length() == 0) {
            ToastUtils.dismissProgressDialog();
            ToastUtils.showToast(activity, activity.getString(R.string.comment_empty));
            return true;
        }
        return false;
    }

    /**
     * Builds a new callback for each send, capturing the activity and refresh. A refusal toasts
     * the server's own msg, while a network failure ignores msg and toasts a fixed string.
     */
    private static CommonCallback callback(final Activity activity, final Refresh refresh) {
        return new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastUtils.showToast(activity, activity.getString(R.string.comment_sent));
                refresh.refresh();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(activity, activity.getString(R.string.netWork_error));
            }
        };
    }
}
