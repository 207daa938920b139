package app.core;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener
{
    final VipFragment owner;

    CancelDialogListener2(VipFragment vipFragment)
    {
        owner = vipFragment;
    }

    /**
     * Empty body; the platform still dismisses the dialog after the click.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {


    }
}
