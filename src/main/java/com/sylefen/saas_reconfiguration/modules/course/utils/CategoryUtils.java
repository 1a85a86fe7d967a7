/*
 * Styles a TextView as a tag with rounded corners, filled with the current theme colour and
 * carrying white text, or hides it when there is no column name.
 */
package com.sylefen.saas_reconfiguration.modules.course.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;

/**
 * 课程栏目: a course's column shown as a small tag in the theme colour; no column, no tag.
 */
public class CategoryUtils {

    public static void setCategory(Context context, TextView textView, String columnName) {
        // Hidden rather than left with empty text, so no bare coloured box is shown.
        if (Utils.isEmpty(columnName)) {
            textView.setVisibility(View.GONE);
            return;
        }
        // A new drawable on each call, so the colour follows the theme in force at that moment and
        // tags share no state.
        GradientDrawable tag = new GradientDrawable();
        tag.setColor(ThemeUtils.getThemeColor(context));
        // 2 dp converted to pixels for this screen's density.
        tag.setCornerRadius(Utils.dp2px(context, 2));
        textView.setBackgroundDrawable(tag);
        textView.setTextColor(Color.WHITE);
        textView.setText(columnName);
        textView.setVisibility(View.VISIBLE);
    }
}
