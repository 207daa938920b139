/*
 * Runs when voice playback ends. It resets the player and returns the message item to its idle
 * state: deselected, duration and position at zero, play and pause enabled, ChatActivity's
 * selection cleared with -1, and playing set to false.
 */
package app.core;

import android.media.MediaPlayer;

import com.telsavik.telsavik.ChatActivity;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final ChatMessageItem owner;

    PlaybackCompletionListener(ChatMessageItem chatMessageItem) {
        owner = chatMessageItem;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        owner.messageItem.setSelected(false);
        owner.messageItem.setDuration(0.0);
        owner.messageItem.setCurrentPosition(0.0);
        owner.playEnabled = true;
        owner.pauseEnabled = true;
        owner.updatePlayButtons(owner.pauseEnabled, owner.playEnabled);
        ChatActivity.getInstance().setSelectedPosition(-1);
        owner.playing = false;
    }
}
