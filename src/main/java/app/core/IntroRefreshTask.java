package app.core;

import com.telsavik.telsavik.IntroActivity;

/**
 * The intro's automatic slide: moves the gallery on by one picture.
 */
public class IntroRefreshTask implements Runnable {
    final IntroActivity activity;

    public IntroRefreshTask(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        IntroActivity.advanceSlide(activity);
    }
}
