package app.core;

import android.view.View;

/**
 * Listener for a long click on a chat message
 */
class ChatLongClickListener implements View.OnLongClickListener {

    final ChatView message;

    ChatLongClickListener(final ChatView message) {
        this.message = message;
    }

    /**
     * Leaves the long click unhandled
     *
     * @return Always false
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed, so the view's other handling still
        // runs.
        return false;
    }
}
