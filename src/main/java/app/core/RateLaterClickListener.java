package app.core;

import android.content.DialogInterface;

/**
 * The rate prompt's "Later": closes it; the prompt comes again next time.
 */
class RateLaterClickListener implements DialogInterface.OnClickListener {
    final RateDialogRunnable parent;

    RateLaterClickListener(RateDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
