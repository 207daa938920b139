package app.core;

import android.view.View;

/** Pauses the voice note of this row; play then resumes it. */
class PauseClickListener implements View.OnClickListener {
    final ChatMessageItem host;
    private final int position;

    PauseClickListener(ChatMessageItem host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position == Integer.parseInt(v.getTag().toString()) && host.mp != null && host.mp.isPlaying()) {
            host.mp.pause();
            host.pauseEnabled = false;
            host.updatePlayButtons(false, true);
        }
    }
}
