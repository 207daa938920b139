package app.core;

import fm.SingleAction;

class ConferenceAttacher extends SharedChannelSession {

	final ConferenceBridge owner;

	ConferenceAttacher(ConferenceBridge owner, String sessionId, SingleAction callback, String conferenceId) throws ClassNotFoundException {
		super(sessionId);
		this.owner = owner;
		// Failure and disconnect both report to the same callback. Connect goes to its own
		// adapter.
		this.setFailedAction(new AttachFailureHandler(this, callback, conferenceId));
		this.setDisconnectedAction(new ActionAdapter(this, callback));
		this.setConnectedAction(new ObjectActionAdapter(this));
	}
}
