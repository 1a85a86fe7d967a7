package com.sylefen.saas_reconfiguration.modules.activitys.utils;

import android.content.Context;
import android.content.Intent;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityDetailInfoVo;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 活动: opening an activity, and reporting that the user took part.
 */
public class ActivityUtils {

    /** The detail screen; it comes into the build with the activities part, so it is named here. */
    private static final String ACTIVITY_INFO = "com.sylefen.saas_reconfiguration.modules.activitys.activity.ActivityInfoActivity";

    public interface innerCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Loads the activity and opens its detail screen. enterObjType and enterObjId say where it was
     * opened from (e.g. "GG" and the advert's id).
     */
    public static void getActivityInfo(final Context context, String activityId, final String enterObjType,
                                       final String enterObjId) {
        HttpUtils.getActivityDetail(activityId, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Intent intent = new Intent().setClassName(context, ACTIVITY_INFO);
                intent.putExtra("actinfo", JsonUtils.jsonToObject(json.toString(), ActivityDetailInfoVo.class));
                intent.putExtra("enterObjType", enterObjType);
                intent.putExtra("enterObjId", enterObjId);
                context.startActivity(intent);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showToast(context, msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                ToastUtils.showToast(context, context.getString(R.string.netWork_error));
            }
        });
    }

    /** Reports that the user finished the activity's step; the callback, when given, hears how it went. */
    public static void postFinishActivity(Context context, String enterObjType, String enterObjId, String activityId,
                                          String resultId, boolean passed, final innerCallback callback) {
        HttpUtils.postFinishActivity(enterObjType, enterObjId, activityId, resultId, passed, new CommonCallback() {
            @Override
            public void onSuccessStr(String result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onNetworkError(int code, String msg) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }
}
