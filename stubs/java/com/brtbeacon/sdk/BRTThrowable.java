// Stand-in for the BRTBeacon SDK's error report: a code and its message.
package com.brtbeacon.sdk;

public class BRTThrowable {

    private final int code;
    private final String error;

    public BRTThrowable(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
