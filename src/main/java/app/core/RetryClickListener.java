package app.core;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    RetryClickListener(ActivityHost activityHost) {
        owner = activityHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A reload starts only while the activity allows retries; otherwise the click does
        // nothing.
        if(owner.activity.retryAllowed)
            (owner.new ReloadTask()).execute(new Boolean[] {false});
    }
}
