// Stand-in for the KJFrame library's HTTP callback. The request code (the app's HttpUtils) calls
// these on the main thread: onPreStart, onLoading, then onSuccess or onFailure, then onFinish.
// onSuccess(byte[]) hands the body on as text.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(byte[] t) {
        if (t != null) {
            onSuccess(new String(t, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
