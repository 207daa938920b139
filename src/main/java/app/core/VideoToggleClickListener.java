package app.core;

import android.view.View;

import com.telsavik.telsavik.VideoActivity;

/** Stops and restarts sending the own video; the button is dimmed while the video is off. */
public class VideoToggleClickListener implements View.OnClickListener {
    final VideoActivity activity;

    public VideoToggleClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.videoEnabled = !this.activity.videoEnabled;
        if (this.activity.videoEnabled) {
            VideoActivity.getCallClient(this.activity).muteVideo2();
            this.activity.videoButton.setAlpha(0.5f);
        } else {
            VideoActivity.getCallClient(this.activity).unmuteVideo2();
            this.activity.videoButton.setAlpha(1f);
        }
    }
}
