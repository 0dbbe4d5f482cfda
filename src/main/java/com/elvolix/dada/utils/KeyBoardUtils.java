/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager.
 */
package com.elvolix.dada.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    public static void openKeyboard(EditText editText, Context context) {
        // Focus comes first because showSoftInput works on the focused view. SHOW_IMPLICIT is a
        // request the system may turn down.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(EditText editText, Context context) {
        // Hiding goes by the field's window token, so the field must be attached to a window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
