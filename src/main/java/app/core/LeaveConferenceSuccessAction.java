package app.core;

import fm.SingleAction;
import fm.icelink.websync.LeaveConferenceSuccessArgs;

/**
 * Reports a successful leave to the callback with a null message.
 */
class LeaveConferenceSuccessAction extends SingleAction<LeaveConferenceSuccessArgs> {
    final LeaveConferenceCallback owner;
    private final SingleAction callback;

    LeaveConferenceSuccessAction(LeaveConferenceCallback owner, SingleAction callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void invoke(LeaveConferenceSuccessArgs args) {
        callback.invoke(null);
    }
}
