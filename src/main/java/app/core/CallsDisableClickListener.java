package app.core;

import android.content.DialogInterface;

/**
 * The calls dialog's "Yes": turns calls off.
 */
class CallsDisableClickListener implements DialogInterface.OnClickListener {

    final ActivityHost owner;

    CallsDisableClickListener(ActivityHost activityHost) {
        owner = activityHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // "Yes, disable": turns calls off only while they are on.
        boolean isReady = owner.activity.showBadges;
        if (isReady) {
            owner.new CallsUpdateTask().execute(false);
        }
    }
}
