package app.core;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ActivityHost host;

    DialogClickListener(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // While the activity is locked, clicks do nothing; otherwise an update task starts with
        // true.
        if (!this.host.activity.locked) {
            this.host.new UpdateTask().execute(new Boolean[]{true});
        }
    }
}
