package app.core;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ActivityHost host;

    DialogClickListener(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // "No": turns calls back on only while they are off.
        if (!this.host.activity.showBadges) {
            this.host.new CallsUpdateTask().execute(new Boolean[]{true});
        }
    }
}
