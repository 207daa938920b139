package app.core;

import android.content.DialogInterface;

/**
 * Dialog click listener that takes no action
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{
	final ActivityHost owner;

	CancelDialogListener(ActivityHost owner)
	{
		this.owner = owner;
	}

	/**
	 * A dialog button click still dismisses the dialog by itself.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
