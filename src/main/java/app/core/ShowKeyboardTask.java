/*
 * Runs an InputMethodManager request with SHOW_FORCED, reading the owner's activity and
 * statusInput only at run time, so both must be set by then.
 */
package app.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for the owner's input field
 */
class ShowKeyboardTask implements Runnable
{
	final ActivityHost owner;

	ShowKeyboardTask(ActivityHost owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.statusInput, InputMethodManager.SHOW_FORCED);
	}
}
