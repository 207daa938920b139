/*
 * When the MediaPlayer is ready, hides the player's progress bar and starts its video view,
 * reaching both through static VideoPlayer accessors.
 */
package app.core;

import android.media.MediaPlayer;
import android.view.View;

import com.telsavik.telsavik.VideoPlayer;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener{

    final VideoPlayer player;

    public VideoPreparedListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        VideoPlayer.getProgressBar(player).setVisibility(View.GONE);
        VideoPlayer.getVideoView(player).start();
    }
}
