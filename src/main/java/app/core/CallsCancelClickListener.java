package app.core;

import android.content.DialogInterface;

/**
 * The calls dialog's "Cancel": closes it, nothing changes.
 */
class CallsCancelClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    CallsCancelClickListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
