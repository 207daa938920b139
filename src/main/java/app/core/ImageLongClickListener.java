package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telsavik.telsavik.ChatActivity;

/**
 * A long press on a photo does what a long press on its row does (the photo would otherwise take
 * the press from the list).
 */
class ImageLongClickListener implements View.OnLongClickListener {
    final ChatMessageItem owner;

    ImageLongClickListener(ChatMessageItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        ChatActivity activity = ChatActivity.getInstance();
        if (activity == null) {
            return false;
        }
        ListView list = activity.messagesContainer;
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        int position = list.getPositionForView(view);
        if (listener == null || position == AdapterView.INVALID_POSITION) {
            return false;
        }
        return listener.onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
    }
}
