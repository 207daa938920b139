package app.core;

import android.content.DialogInterface;

/**
 * The age dialog's "Save": sends the chosen age when it differs from the saved one.
 */
class AgeSaveClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    AgeSaveClickListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.activity.currentAge != owner.activity.savedAge) {
            owner.new AgeUpdateTask().execute();
        }
    }
}
