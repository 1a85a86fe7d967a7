/*
 * Applies one global font-size offset to text views, keeping each view's layout size so that the
 * offset never stacks.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.util.TypedValue;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;

/**
 * The reader's font size choice: an offset in pixels (a level step is 5, from the font size
 * screen, saved as "addFontSize") added to the size a text view has in its layout.
 */
public class TextsUtils {

    /**
     * Shared by every view; views already sized keep their old size until changeTextViewSize runs
     * on them again.
     */
    private static int sizeAp = 0;

    public static void setSizeAp(int add) {
        sizeAp = add;
    }

    /** Gives the view its layout size plus the offset; the layout size is kept in the view's tag. */
    public static void changeTextViewSize(TextView textView) {
        Object base = textView.getTag(R.id.texts_base_size);
        // The base is stored only on the first call, so repeated calls don't add up: a 30 px base
        // with offset 5 gives 35 px each time.
        if (!(base instanceof Float)) {
            base = textView.getTextSize();
            textView.setTag(R.id.texts_base_size, base);
        }
        // The size is kept at 1 px or more when a negative offset would take it lower.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1f, (Float) base + sizeAp));
    }
}
