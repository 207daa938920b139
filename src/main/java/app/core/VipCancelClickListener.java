/*
 * Dialog button listener tied to a fragment. Its click handler is empty, so pressing the button
 * runs no code of its own.
 */
package app.core;

import android.content.DialogInterface;

class VipCancelClickListener implements DialogInterface.OnClickListener
{
    final VipFragment owner;

    VipCancelClickListener(VipFragment vipFragment)
    {
        owner = vipFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {


    }
}
