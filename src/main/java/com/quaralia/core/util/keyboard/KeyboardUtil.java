/*
 * Hides the soft keyboard.
 */
package com.quaralia.core.util.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtil {

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the window token of view, so any view in that window works, not only the
            // focused one.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
