/*
 * Dialog click listener that keeps its ChatDialogFactory owner; its onClick ignores both the
 * dialog and the button index.
 */
package app.core;

import android.content.DialogInterface;

class DialogClickListener2 implements DialogInterface.OnClickListener {
    final ChatDialogFactory owner;
    DialogClickListener2(ChatDialogFactory owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int type) {

    }
}
