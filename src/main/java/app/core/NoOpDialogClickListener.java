package app.core;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	final VipFragment owner;

	NoOpDialogClickListener(VipFragment owner) {
		this.owner = owner;
	}
	/**
	 * Does nothing on click, whichever button was pressed.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
