package app.core;

import com.telsavik.telsavik.VideoActivity;

class VideoControllerTask implements Runnable {

    final VideoMessageAction owner;

    VideoControllerTask(VideoMessageAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Runs media setup for the owner's activity. Any exception is logged.
        try {
            VideoActivity.runSetupMedia(owner.activity);
        }catch (Exception e)
        {
            android.util.Log.e("VideoControllerTask", "Media setup failed", e);
        }
    }
}
