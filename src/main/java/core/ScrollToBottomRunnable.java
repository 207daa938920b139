package core;

import com.telsavik.telsavik.ChatActivity;

/** Shows the chat's last message. */
public class ScrollToBottomRunnable implements Runnable {
    final ChatActivity activity;

    public ScrollToBottomRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.chatAdapter != null && activity.chatAdapter.getCount() > 0) {
            activity.messagesContainer.setSelection(activity.chatAdapter.getCount() - 1);
        }
    }
}
