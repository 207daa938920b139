/*
 * Dialog button handler that closes the chat activity's action popup and then the clicked dialog.
 * Which button was pressed is ignored.
 */
package app.core;

import android.content.DialogInterface;

import com.telsavik.telsavik.ChatActivity;

public class ChatDismissListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    public ChatDismissListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.actionPopup.dismiss();
        dialog.dismiss();
    }
}
