/*
 * Action that casts its argument to SuccessArgsWithData and passes it to ChatMembership.subscribe,
 * ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class SignalEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final SuccessArgsWithData tp = (SuccessArgsWithData)p;
        this.handle(tp);
    }

    public void handle(final SuccessArgsWithData se)
    {
        try
        {
            ChatMembership.subscribe(se);
        }
        catch (Exception ignore)
        {
        }
    }
}
