/*
 * Pauses the intro's automatic slide while a finger is down. ACTION_DOWN removes the pending
 * auto-slide task from the activity's handler, and ACTION_UP or ACTION_CANCEL posts it again.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.telsavik.telsavik.IntroActivity;

public class IntroTouchListener implements View.OnTouchListener {
    final IntroActivity activity;

    public IntroTouchListener(
            IntroActivity introActivity) {
        this.activity = introActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                IntroActivity.getHandler(activity).removeCallbacks(IntroActivity.getAutoSlideTask(activity));
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The delay restarts at release, so the next slide comes 5000 ms after the last
                // touch rather than on the earlier schedule.
                IntroActivity.getHandler(activity).postDelayed(IntroActivity.getAutoSlideTask(activity), 5000);
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
