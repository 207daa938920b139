/*
 * Click handler for the lock dialog's confirm button that unlocks only when the typed text equals
 * the activity's password. On a match it hides the keyboard, closes the dialog and finishes the
 * activity.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telsavik.telsavik.LockActivity;

public class LockPasswordCheckListener implements View.OnClickListener {
    final LockActivity activity;

    public LockPasswordCheckListener(LockActivity activity, EditText text, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    private final EditText text;
    private final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        // The match is exact and case-sensitive. On a mismatch nothing happens and the dialog
        // stays open. A null password never matches, because equals returns false.
        if (text.getText().toString().equals(activity.password)) {
            // Keyboard failures are swallowed so they cannot stop the dismiss and finish that
            // follow.
            try {
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
            } catch (Exception e) {}

            dialog.dismiss();
            activity.finish();
        }
    }
}
