/*
 * Turns a failed attach result into a readable message for the callback, combining the conference
 * ID with the exception message the result carries.
 */
package app.core;

import fm.SingleAction;

import java.util.Locale;

class AttachFailureHandler extends SingleAction {
	
	/**
	 * Kept as a back-reference to the attaching session; this handler never reads it.
	 */
	final ConferenceAttacher owner;
	
	private final SingleAction callback;
	
	private final String conferenceId;

	AttachFailureHandler(ConferenceAttacher owner, SingleAction callback, String conferenceId) {
		this.owner = owner;
		this.callback = callback;
		this.conferenceId = conferenceId;
	}
	
	@Override
	public void invoke(Object args) {
		// The cast is unchecked, so args must be a ChannelResult.
		handleFailure((ChannelResult)args);
	}

	public void handleFailure(ChannelResult result) {
		callback.invoke(String.format(Locale.getDefault(), "Could not attach signalling to conference %s. %s", conferenceId, result.getException().getMessage()));
	}	
}
