package app.core;

import android.view.View;

/** Opens the chat's photos full screen at the tapped one. */
class ImageClickListener implements View.OnClickListener {
    final ChatMessageItem item;

    ImageClickListener(ChatMessageItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.openImagePager(item.context, item.timestamp, item.messageKey, item.getTag());
    }
}
