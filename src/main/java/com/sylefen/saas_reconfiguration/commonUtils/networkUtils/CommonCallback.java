/*
 * Turns each raw response body into exactly one outcome hook, so a screen overrides only the hooks
 * it needs. onSuccess(String) parses the body and picks the hook. Each two-argument hook forwards
 * to its one-argument form, so a subclass may override either level. Hooks left unoverridden do
 * nothing.
 */
package com.sylefen.saas_reconfiguration.commonUtils.networkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * Unwraps the backend's envelope {flag, result, msg}: a true flag hands result on by its kind
 * (object, array or text, each with and without msg), a false flag calls onError, a body that is
 * not an envelope or a failed request calls onNetworkError.
 */
public class CommonCallback extends HttpCallBack {

    @Override
    public void onSuccess(String t) {
        JSONObject json;
        try {
            json = new JSONObject(t);
        } catch (JSONException e) {
            // The unparsed body itself becomes the message, with code -1.
            onNetworkError(-1, t);
            return;
        }
        String msg = json.optString("msg");
        if (!json.optBoolean("flag")) {
            // A missing flag counts as false. A missing code gives -1 and a missing msg gives an
            // empty string.
            onError(json.optInt("code", -1), msg);
            return;
        }
        Object result = json.opt("result");
        if (result instanceof JSONObject) {
            onSuccess((JSONObject) result, msg);
        } else if (result instanceof JSONArray) {
            onSuccess((JSONArray) result, msg);
        } else {
            // Numbers, booleans and text arrive as their text, so a result of 42 gives "42". A
            // missing or JSON null result gives an empty string.
            onSuccessStr(result == null || result == JSONObject.NULL ? "" : result.toString(), msg);
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        onNetworkError(errorNo, strMsg);
    }

    public void onSuccess(JSONObject json, String msg) {
        onSuccess(json);
    }

    public void onSuccess(JSONObject json) {
    }

    public void onSuccess(JSONArray jsonArray, String msg) {
        onSuccess(jsonArray);
    }

    public void onSuccess(JSONArray jsonArray) {
    }

    public void onSuccessStr(String result, String msg) {
        onSuccessStr(result);
    }

    public void onSuccessStr(String result) {
    }

    public void onError(int code, String msg) {
    }

    public void onNetworkError(int code, String msg) {
    }
}
