package app.core;

import android.view.View;

/** Plays the tapped video: the sent or the received copy, as the message goes. */
class VideoClickListener implements View.OnClickListener {
    final ChatMessageItem item;

    VideoClickListener(ChatMessageItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.openVideo(item.context, item.getTag(), item.outgoing);
    }
}
