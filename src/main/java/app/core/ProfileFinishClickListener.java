/*
 * Closes the given profile activity when the view it listens on is clicked.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.ProfileActivity;

public class ProfileFinishClickListener implements View.OnClickListener {

    final ProfileActivity activity;
    public ProfileFinishClickListener(ProfileActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
