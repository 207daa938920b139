/*
 * Action that casts its argument to RecordSuccessArgs and passes it to
 * ChatMembership.onBindSuccess.
 */
package app.core;

import fm.SingleAction;

import java.util.logging.Level;
import java.util.logging.Logger;

final class MediaEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not MediaEvents throw ClassCastException; dispatcher exceptions are
        // logged.
        final RecordSuccessArgs tp = (RecordSuccessArgs)p;
        this.handle(tp);
    }

    public void handle(final RecordSuccessArgs me)
    {
        // A failure in onBindSuccess is logged at WARNING with its exception under this class's
        // logger name and then dropped, so it never reaches the caller.
        try
        {
            ChatMembership.onBindSuccess(me);
        }
        catch (Exception e)
        {
            Logger.getLogger(MediaEventHandler.class.getName()).log(Level.WARNING, "Bind success handling failed", e);
        }
    }
}
