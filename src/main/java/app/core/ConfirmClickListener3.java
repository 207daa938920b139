package app.core;

import android.content.DialogInterface;

/**
 * Dialog button handler that starts a status check, but only once the host activity is ready.
 */
class ConfirmClickListener3 implements DialogInterface.OnClickListener {

    final ActivityHost owner;

    ConfirmClickListener3(ActivityHost activityHost) {
        owner = activityHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Clicks made before the activity is ready are ignored, so no task is started for them.
        boolean isReady = owner.activity.ready;
        if (isReady) {
            owner.new StatusTask().execute(false);
        }
    }
}
