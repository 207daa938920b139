/*
 * Click handler on the intro screen that starts SignupActivity and then finishes the intro
 * activity, which removes it from the back stack behind signup.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.telsavik.telsavik.IntroActivity;
import com.telsavik.telsavik.SignupActivity;

public class IntroSignupClickListener implements View.OnClickListener {
    final IntroActivity activity;

    public IntroSignupClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SignupActivity.class);

        activity.startActivity(intent);
        activity.finish();
    }
}
