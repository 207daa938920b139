/*
 * Runnable that forces the soft keyboard open for the lock screen's text field.
 */
package app.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telsavik.telsavik.LockActivity;

public class LockShowKeyboardRunnable implements Runnable {
    final LockActivity activity;

    public LockShowKeyboardRunnable(LockActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    private final EditText text;

    @Override
    public void run() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden. Unlike the hide
        // listeners, this method catches no exceptions.
        keyboard.showSoftInput(text, InputMethodManager.SHOW_FORCED);
    }
}
