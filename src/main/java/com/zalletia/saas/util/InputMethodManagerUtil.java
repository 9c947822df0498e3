/*
 * Hides the on-screen keyboard by asking the system input method service to close it for the
 * window that the given EditText is attached to.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class InputMethodManagerUtil {

    /**
     * 关闭 editText 打开的软键盘
     */
    public static void hide(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
