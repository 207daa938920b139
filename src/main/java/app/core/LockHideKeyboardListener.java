/*
 * Dialog button handler for the lock screen that hides the soft keyboard belonging to the given
 * text field's window.
 */
package app.core;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telsavik.telsavik.LockActivity;

public class LockHideKeyboardListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    public LockHideKeyboardListener(LockActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    private final EditText text;

    @Override
    public void onClick(DialogInterface dialog,int id) {
        // Any exception from the service lookup or the hide call is swallowed, so the dialog click
        // never propagates one.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
        } catch (Exception e) {}
    }
}
