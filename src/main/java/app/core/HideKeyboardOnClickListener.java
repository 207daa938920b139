/*
 * Dialog click listener that hides the soft keyboard tied to one EditText, using the input method
 * service of the host's activity.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Для скрытия клавиатуры
 */
class HideKeyboardOnClickListener implements DialogInterface.OnClickListener
{
    HideKeyboardOnClickListener(final ActivityHost activityHost, final EditText editText)
    {
        this.host = activityHost;
        this.input = editText;
    }

    final ActivityHost host;
    private final EditText input;

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i)
    {
        // Any exception, such as one from a null activity, is caught and ignored, so the click is
        // never disrupted.
        try
        {
            InputMethodManager manager = (InputMethodManager)this.host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Passing 0 as flags sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS.
            manager.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        }
        catch(final Exception ignore)
        {
        }
    }
}
