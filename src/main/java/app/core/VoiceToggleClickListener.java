package app.core;

import android.view.View;

import com.telsavik.telsavik.VideoActivity;

/** Mutes and unmutes the microphone; the button is dimmed while muted. */
public class VoiceToggleClickListener implements View.OnClickListener {
    final VideoActivity activity;
    private boolean muted;

    public VoiceToggleClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        muted = !muted;
        if (muted) {
            VideoActivity.getCallClient(this.activity).muteAudio2();
            this.activity.voiceButton.setAlpha(0.5f);
        } else {
            VideoActivity.getCallClient(this.activity).unmuteAudio2();
            this.activity.voiceButton.setAlpha(1f);
        }
    }
}
