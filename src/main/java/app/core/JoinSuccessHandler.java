/*
 * Reports a successful conference join by invoking the callback with null; the failure handler
 * passes a message string to its callback instead.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.JoinConferenceSuccessArgs;

class JoinSuccessHandler extends SingleAction {
	
	final JoinConferenceHandler owner;
	
	private final SingleAction callback;
	
	JoinSuccessHandler(JoinConferenceHandler owner, SingleAction callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void invoke(Object args) {
		handleSuccess((JoinConferenceSuccessArgs)args);
	}

	public void handleSuccess(JoinConferenceSuccessArgs args) {
		callback.invoke(null);
	}	
}
