/*
 * Converts a failed conference join into a readable error message passed to the callback,
 * combining the conference ID with the failure's exception message.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.JoinConferenceFailureArgs;

import java.util.Locale;

class JoinFailureHandler extends SingleAction {
	
	/**
	 * Kept as a back-reference; this handler's own logic never reads it.
	 */
	final JoinConferenceHandler owner;
	
	private final SingleAction callback;
	
	private final String conferenceId;

	JoinFailureHandler(JoinConferenceHandler owner, SingleAction callback, String conferenceId) {
		this.owner = owner;
		this.callback = callback;
		this.conferenceId = conferenceId;
	}
	
	@Override
	public void invoke(Object args) {
		// The cast is unchecked, so the invoker must pass JoinConferenceFailureArgs.
		handleFailure((JoinConferenceFailureArgs)args);
	}

	public void handleFailure(JoinConferenceFailureArgs args) {
		callback.invoke(String.format(Locale.getDefault(), "Could not attach signalling to conference %s. %s", conferenceId, args.getException().getMessage()));
	}	
}
