package app.core;

import android.content.DialogInterface;

class DialogClickListener3 implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    DialogClickListener3(ActivityHost paramActivityHost) {
        this.owner = paramActivityHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Refreshes only when the activity is not already loading, so repeated clicks don't start
        // overlapping refreshes.
        if (!this.owner.activity.isLoading) {
            owner.new RefreshTask().execute(new Boolean[]{true});
        }
    }
}
