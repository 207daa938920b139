package app.core;

import android.content.DialogInterface;

/**
 * The report-abuse dialog's "Cancel": closes it.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final UserActionClickListener owner;

    CancelClickListener(UserActionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
