/*
 * Dialog button listener that stores the DialogOwner it was built with and does no work of its own
 * in onClick.
 */
package app.core;

import android.content.DialogInterface;

/**
 * Закрытие диалоговых окон
 */
class DismissClickListener implements DialogInterface.OnClickListener
{
    DismissClickListener(final DialogOwner dialogOwner)
    {
        this.owner = dialogOwner;
    }

    final DialogOwner owner;

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
