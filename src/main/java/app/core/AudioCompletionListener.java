package app.core;

import android.media.MediaPlayer;

/** When a voice note has played to its end, its row goes back to the ready-to-play state. */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ChatMessageItem host;

    AudioCompletionListener(ChatMessageItem host) {
        this.host = host;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        host.pauseEnabled = true;
        host.updatePlayButtons(false, true);
    }
}
