/*
 * Long-press listener for ChatView that does nothing and returns false, so the long press is not
 * consumed.
 */
package app.core;

import android.view.View;

class LongClickListener implements View.OnLongClickListener {

    final ChatView owner;

    LongClickListener(ChatView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
