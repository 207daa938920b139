/*
 * Dialog click listener that hides the soft keyboard for the given EditText through the host
 * activity's input method service.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Прячет клавиатуру.
 */
class HideSoftInputClickListener implements DialogInterface.OnClickListener
{
    HideSoftInputClickListener(final ActivityHost pa, final EditText iet)
    {
        this.host = pa;
        this.input = iet;
    }

    final ActivityHost host;
    private final EditText input;

    @Override
    public void onClick(final DialogInterface dif, final int i)
    {
        // Exceptions, for instance from a null host activity, are caught and dropped, so the
        // dialog click itself never fails.
        try
        {
            InputMethodManager k = (InputMethodManager)this.host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 puts no HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS condition on hiding.
            k.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        }
        catch(final Exception ignore)
        {
        }
    }
}
