package app.core;

import android.content.DialogInterface;

import com.telsavik.telsavik.ChatActivity;

/**
 * The chat's delete menu: row 0 deletes the chat's history, row 1 deletes the user and the
 * history and closes the chat, row 2 cancels.
 */
public class DialogOwner implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    public DialogOwner(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (which == 0 || which == 1) {
                ReflectiveLoader.loadClass("o.\ufef3").getMethod("deleteMessages", long.class).invoke(activity.chatDatabase, activity.chatId);
                activity.messageList.clear();
                activity.chatAdapter.notifyDataSetChanged();
            }
            if (which == 1) {
                ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bb", long.class).invoke(activity.chatDatabase, activity.chatId);
                activity.finish();
            }
        } catch (Exception e) {
        }
        dialog.dismiss();
    }
}
