/*
 * Shows and hides the soft keyboard through the InputMethodManager of a view's context.
 * hideKeyboardOnTouch walks a view tree recursively and gives each view a touch listener that
 * calls hideKeyboard, so touching outside the text fields dismisses the keyboard.
 */
package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class ViewUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Makes a touch on the view, or on any view inside it that is not an EditText, hide the keyboard.
     */
    public static void hideKeyboardOnTouch(View view) {
        // Text fields are skipped, so touching one doesn't hide the keyboard it needs.
        if (!(view instanceof EditText)) {
            // This replaces any touch listener already set on the view.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideKeyboardOnTouch(group.getChildAt(i));
            }
        }
    }
}
