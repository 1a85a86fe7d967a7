package com.sylefen.saas_reconfiguration.commonUtils.networkUtils;

/**
 * Addresses of the backend. DOMAIN is read at each call, so code (and the https switch) may
 * rewrite it at run time.
 */
public class ApiUrls {

    public static String DOMAIN = "http://localhost:8080";

    public static String getUrl(String path) {
        return DOMAIN + path;
    }

    public static String getUrlOrgDevices() {
        return getUrl("/api/sign/devices");
    }

    public static String getUrlBluetoothSign() {
        return getUrl("/api/sign/bluetooth");
    }
}
