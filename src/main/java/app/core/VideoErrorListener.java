/*
 * On a media error, shows a toast using the VideoPlayer field (the parameter shadows it) and
 * returns false, so MediaPlayer then calls its completion listener.
 */
package app.core;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.telsavik.telsavik.VideoPlayer;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final VideoPlayer player;

    public VideoErrorListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Toast.makeText(this.player, "Error occured", 500).show();
        return false;
    }
}
