package app.core;

import android.view.animation.Animation;

import com.telsavik.telsavik.IntroActivity;

/**
 * When a slide ends, posts the next automatic slide 5 s later.
 */
public class SlideAnimationListener implements Animation.AnimationListener {
    final IntroActivity activity;

    public SlideAnimationListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        IntroActivity.getHandler(activity).removeCallbacks(IntroActivity.getAutoSlideTask(activity));
        IntroActivity.getHandler(activity).postDelayed(IntroActivity.getAutoSlideTask(activity), 5000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
