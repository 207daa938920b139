/*
 * Runnable that moves the activity's message list selection to the last item. It does this only
 * when the adapter exists and holds more than two items, and it swallows any exception.
 */
package app.core;

import com.telsavik.telsavik.ChatRoomActivity;

public class ScrollToBottomTask implements Runnable {

    final ChatRoomActivity activity;

    public ScrollToBottomTask(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (this.activity.messageAdapter != null && this.activity.messageAdapter.getCount() > 2) {
                this.activity.messageList.setSelection(this.activity.messageAdapter.getCount() - 1);
            }
        }
        catch (Exception e) {}
    }
}
