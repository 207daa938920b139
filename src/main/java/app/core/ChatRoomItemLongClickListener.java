/*
 * Long-click listener for a list in a ChatRoomActivity. Returning true marks the long click as
 * consumed, so no ordinary item click follows it.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.telsavik.telsavik.ChatRoomActivity;

public class ChatRoomItemLongClickListener implements AdapterView.OnItemLongClickListener{

    final ChatRoomActivity activity;

    public ChatRoomItemLongClickListener(ChatRoomActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parentView,
                                   final View view, final int position, final long rowId) {

        return true;
    }
}
