/*
 * Passes a user-leave event to ClientExtensions.onUserLeave and ignores its exceptions. The cast
 * of sender happens before the try, so a wrong sender type still throws.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.UserLeaveArgs;

public final class UserLeaveAction extends SingleAction
{
    @Override
    public void invoke(Object sender)
    {
        handleUserLeave((UserLeaveArgs) sender);
    }

    public void handleUserLeave(UserLeaveArgs args)
    {
        try
        {
            ClientExtensions.onUserLeave(args);
        }
        catch (Exception e) {

        }
    }
}
