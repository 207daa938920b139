/*
 * Long-click listener for a chat message that does nothing and returns false, so the click is not
 * consumed and default handling can still run.
 */
package app.core;

import android.view.View;

class NoOpLongClickListener implements View.OnLongClickListener {

    final ChatMessageItem owner;

    NoOpLongClickListener(ChatMessageItem chatMessageItem) {
        owner = chatMessageItem;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean b = false;
        return b;
    }
}
