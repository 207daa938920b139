package app.core;

import android.content.DialogInterface;

/**
 * The notifications dialog's "No": turns notifications back on only while they are off.
 */
class NotiNeutralClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    NotiNeutralClickListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!owner.activity.playSounds) {
            owner.new NotificationUpdateTask().execute(new Boolean[]{true});
        }
    }
}
