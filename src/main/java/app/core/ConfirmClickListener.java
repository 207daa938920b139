package app.core;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ActivityHost owner;

	ConfirmClickListener(ActivityHost owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {

		// "Yes, hide": hides the profile only while it is visible. Otherwise the click does
		// nothing.
		if (owner.activity.showAvatars) {
			owner.new ProfileVisibleUpdateTask().execute(false);
		}
	}
}
