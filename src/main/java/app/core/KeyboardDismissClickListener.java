/*
 * Dialog click handler that hides the soft keyboard for the status input, then either starts a
 * status update task or clicks the status button again, depending on what readStatus returns.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class KeyboardDismissClickListener implements DialogInterface.OnClickListener
{
  final ActivityHost host;
  
  KeyboardDismissClickListener(final ActivityHost owner)
  {
    host = owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Any failure while hiding the keyboard is ignored so the status step below still runs.
    try
    {
      InputMethodManager inputManager = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(host.statusInput.getWindowToken(), 0);
    }
    catch (Exception ignored) {}
    
    if (host.readStatus())
    {
      host.new StatusUpdateTask().execute();
    }
    else
    {
      host.rootView.findViewById(com.telsavik.telsavik.R.id.layoutBtnStatus).performClick();
    }
  }
}
