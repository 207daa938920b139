/*
 * Handles the keyboard's search action on the owner's search field: it hides the soft keyboard
 * and, if the owner accepts the search key, starts a search task.
 */
package app.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final AdController owner;

    EditorActionListener(AdController paramAdController)  {
        this.owner = paramAdController;
    }

    @Override
    public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
        if (paramInt == EditorInfo.IME_ACTION_SEARCH) {
            try {
                InputMethodManager localInputMethodManager = (InputMethodManager)owner.activity.getSystemService("input_method");
                // Hiding failures are ignored so the search can still run.
                localInputMethodManager.hideSoftInputFromWindow(owner.searchEditText.getWindowToken(), 0);
            } catch (Exception localException) {

            }
            if (owner.validateSearchKey())
                owner.new SearchTask().execute(new Void[0]);
            // True consumes the search action; other actions return false for default handling.
            return true;
        }
        return false;
    }
}
