/*
 * Sets the action key an EditText's keyboard shows and routes both that key and a hardware Enter
 * press to one listener.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Gives an input field's keyboard action key (Done, Search) a handler; Enter does the same.
 */
public class ImeUtils {

    /**
     * Called when the user submits the field.
     */
    public interface ImeActionListener {
        void onAction();
    }

    public static void setDoneAction(EditText editText, ImeActionListener listener) {
        setAction(editText, EditorInfo.IME_ACTION_DONE, listener);
    }

    public static void setSearchAction(EditText editText, ImeActionListener listener) {
        setAction(editText, EditorInfo.IME_ACTION_SEARCH, listener);
    }

    private static void setAction(EditText editText, final int action, final ImeActionListener listener) {
        // Chooses which action key the soft keyboard shows.
        editText.setImeOptions(action);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes as IME_NULL with a KeyEvent; only the key-down counts, so
                // one press fires the listener once, not twice.
                boolean enter = actionId == EditorInfo.IME_NULL && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == action || enter) {
                    listener.onAction();
                    // true marks the action handled; any other action returns false and keeps its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }
}
