/*
 * Posted task that shows a rating prompt, which cannot be cancelled, from the friends fragment
 * unless the host's hintShown flag is already set. The positive button goes to RateClickListener
 * and the neutral button to RateLaterClickListener; both get this runnable so they can reach the
 * host. Any exception while building or showing the dialog is swallowed.
 */
package app.core;

import android.app.AlertDialog;

import com.telsavik.telsavik.R;

class RateDialogRunnable implements Runnable {
    final FriendsFragment host;

    RateDialogRunnable(FriendsFragment friendsFragment) {
        host = friendsFragment;
    }

    @Override
    public void run() {
        try {
            if(!host.hintShown) {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
                builder.setTitle(R.string.rate_title);
                builder.setMessage(R.string.rate_msg);
                builder.setCancelable(false);
                builder.setPositiveButton(host.getResources().getString(R.string.rate_sure), new RateClickListener(this));
                builder.setNeutralButton(host.getResources().getString(R.string.rate_later), new RateLaterClickListener(this));
                builder.show();
            }
        } catch(Exception ignored) {}
    }
}
