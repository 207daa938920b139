/*
 * Callback for a failed attempt to leave a conference. invoke casts its argument to the failure
 * arguments, and reportFailure passes the wrapped action a message with the conference ID, read
 * through the owning callback's owner, and the exception's own message.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.LeaveConferenceFailureArgs;

import java.util.Locale;

class LeaveFailureAction extends SingleAction {
    final LeaveConferenceCallback owner;
    private final SingleAction callback;

    LeaveFailureAction(LeaveConferenceCallback leaveConferenceCallback, SingleAction singleAction) {
        super();
        owner = leaveConferenceCallback;
        callback = singleAction;
    }

    @Override
    public void invoke(Object obj) {
        reportFailure((LeaveConferenceFailureArgs) obj);
    }

    public void reportFailure(LeaveConferenceFailureArgs leaveConferenceFailureArgs) {
        callback.invoke(String.format(Locale.getDefault(), "Could not detach signalling from conference %s. %s", owner.owner.conferenceId, leaveConferenceFailureArgs.getException().getMessage()));
    }
}
