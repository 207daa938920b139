/*
 * When the dialog button is clicked, starts a new DeleteTask on the factory's owner with the
 * profile's userApiId; the button index is ignored.
 */
package app.core;

import android.content.DialogInterface;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final ChatDialogFactory owner;
    private final UserProfile item;

    DeleteItemClickListener(ChatDialogFactory o, UserProfile i) {
        owner = o;
        item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.new DeleteTask().execute(item.userApiId);
    }
}
