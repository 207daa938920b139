package app.core;

import fm.SingleAction;

class ConferenceAttacher extends SharedChannelSession {

	final ClientHost owner;

	ConferenceAttacher(ClientHost owner, String sessionId, SingleAction callback, String conferenceId) throws ClassNotFoundException {
		super(sessionId);
		this.owner = owner;
		// Failure and success both report to the same callback. Received messages go to their
		// own adapter.
		this.setTrackHandler(new AttachFailureHandler(this, callback, conferenceId));
		this.setStreamHandler(new ActionAdapter(this, callback));
		this.setSocketHandler(new ObjectActionAdapter(this));
	}
}
