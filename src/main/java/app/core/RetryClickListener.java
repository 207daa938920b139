package app.core;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    RetryClickListener(ActivityHost activityHost) {
        owner = activityHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // "Yes, disable": turns notifications off only while they are on.
        if(owner.activity.playSounds)
            (owner.new NotificationUpdateTask()).execute(new Boolean[] {false});
    }
}
