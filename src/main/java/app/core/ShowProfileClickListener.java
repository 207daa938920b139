/*
 * Dialog button handler that runs the owner ActivityHost's ProfileVisibleUpdateTask with true.
 * Clicks while showAvatars is already true do nothing.
 */
package app.core;

import android.content.DialogInterface;

class ShowProfileClickListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    ShowProfileClickListener(ActivityHost paramActivityHost) {
        this.owner = paramActivityHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "No": shows the profile again only while it is hidden.
        if (!this.owner.activity.showAvatars) {
            owner.new ProfileVisibleUpdateTask().execute(new Boolean[]{true});
        }
    }
}
