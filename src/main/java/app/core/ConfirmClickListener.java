package app.core;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ActivityHost owner;

	ConfirmClickListener(ActivityHost owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {

		// Starts the profile update only while the activity is enabled. Otherwise the click does
		// nothing.
		if (owner.activity.enabled) {
			owner.new ProfileUpdateTask().execute(false);
		}
	}
}
