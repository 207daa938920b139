package app.core;

import android.content.DialogInterface;

/**
 * The age dialog's "Cancel": drops the choice.
 */
class AgeCancelClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    AgeCancelClickListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.currentAge = owner.activity.savedAge;
    }
}
