/*
 * Shows or hides the soft keyboard for an EditText through the activity's InputMethodManager.
 */
package com.valmeno.salesdroid.utils.ui;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    private static final String TAG = "KeyboardUtils";
    /**
     * Hiding uses the view's window token, so the EditText must be attached to a window.
     */
    public static void hideKeyboard(Activity activity,final EditText editText){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity,final EditText editText){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
