/*
 * Adapts a single-argument callback to the leave-failure path: invoke casts its argument to
 * LeaveFailureArgs and hands it to ClientExtensions.onLeaveFailure, discarding any exception that
 * call throws.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.LeaveFailureArgs;

public final class LeaveFailureAction2 extends SingleAction {

    public void invoke(Object args) {
        handleLeaveFailure((LeaveFailureArgs)args);
    }

    public void handleLeaveFailure(LeaveFailureArgs e) {
        try {
            ClientExtensions.onLeaveFailure(e);
        } catch (Exception ex) { }
    }
}
