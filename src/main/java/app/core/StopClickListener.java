package app.core;

import android.view.View;

/** Stops the voice note of this row; play then starts it from the beginning. */
class StopClickListener implements View.OnClickListener {
    final ChatMessageItem host;
    private final int position;

    StopClickListener(ChatMessageItem host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position == Integer.parseInt(v.getTag().toString()) && host.mp != null) {
            host.mp.reset();
            host.pauseEnabled = true;
            host.updatePlayButtons(false, true);
        }
    }
}
