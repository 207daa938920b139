/*
 * Dialog click listener that asks the input method service to hide the soft keyboard for the
 * owner's status input window. Any exception from the lookup or the hide call is ignored, so it
 * does not escape onClick.
 */
package app.core;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements DialogInterface.OnClickListener
{
	
	HideKeyboardClickListener(ActivityHost owner)
	{
		this.owner = owner;
	}
	
	final ActivityHost owner;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try {
			((InputMethodManager)this.owner.activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.owner.statusInput.getWindowToken(), 0);
		}
		catch (Exception e) {
		}
	}

}
