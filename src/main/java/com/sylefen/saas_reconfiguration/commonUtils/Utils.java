/*
 * Helpers with no shared state, apart from the last-tap time that isFastDoubleClick keeps for the
 * whole app. The date formatters use the device's default locale and time zone.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers for views, sizes, times and empty checks.
 */
public class Utils {

    /** Two taps closer than this count as one. */
    private static final long DOUBLE_CLICK_MS = 500;

    /**
     * One value for the whole app, so a tap on one button can cause a tap on another to be
     * rejected.
     */
    private static long lastClickTime;

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A moment as date and time, e.g. "2016-05-12 14:30". */
    public static String format(long millis) {
        return formatMillis("yyyy-MM-dd HH:mm", millis);
    }

    /** A moment as date and time with dots, e.g. "2016.05.12 14:30". */
    public static String formatDate1(long millis) {
        return formatMillis("yyyy.MM.dd HH:mm", millis);
    }

    /** A day with dots, e.g. "2016.05.12". */
    public static String formatDate2(long millis) {
        return formatMillis("yyyy.MM.dd", millis);
    }

    /** A day, e.g. "2016-05-12". */
    public static String formatDate3(long millis) {
        return formatMillis("yyyy-MM-dd", millis);
    }

    /** A length in seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int seconds) {
        // 3725 s gives h=1, m=2, s=5, shown as "1:02:05"; 125 s gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /** A length in milliseconds as "mm:ss". */
    public static String msFormatTime(long millis) {
        // Milliseconds are cut to whole seconds, so 61999 ms shows "01:01"; an hour or more comes
        // out as "h:mm:ss".
        return formatTime((int) (millis / 1000));
    }

    private static String formatMillis(String pattern, long millis) {
        // A new SimpleDateFormat per call, because one shared instance is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int getWindowsWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the view's window; the view need not be focused.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // The keyboard attaches to the focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideView(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean listIsNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean objectIsNull(Object object) {
        return object == null;
    }

    /** True when the last accepted tap was less than half a second ago. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Rejected taps leave lastClickTime as it is, so taps every 300 ms are accepted at 0 and
        // 600 ms but refused at 300.
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
