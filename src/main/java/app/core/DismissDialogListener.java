/*
 * Dialog button listener bound to an activity host; its click handler does nothing beyond what the
 * dialog itself does when a button is pressed.
 */
package app.core;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final ActivityHost owner;

	DismissDialogListener(ActivityHost activityHost)
	{
		owner = activityHost;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
