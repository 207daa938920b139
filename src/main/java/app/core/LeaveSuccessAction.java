/*
 * Single-shot callback that casts its result to LeaveSuccessArgs and forwards it to
 * ClientExtensions.onLeaveSuccess, swallowing any exception that call throws.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.LeaveSuccessArgs;

public final class LeaveSuccessAction extends SingleAction {

    @Override
    public void invoke(Object result) {
        handleLeaveSuccess((LeaveSuccessArgs)result);
    }

    public void handleLeaveSuccess(LeaveSuccessArgs result) {
        try {
            ClientExtensions.onLeaveSuccess(result);
        }
        catch (Exception e) {}
    }
}
