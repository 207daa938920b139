package app.core;

import android.content.DialogInterface;

/**
 * Records the age tapped in the age dialog; AgeSaveClickListener sends it.
 */
class DialogChoiceListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    DialogChoiceListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.currentAge = which;
    }
}
