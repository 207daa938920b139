package app.core;

import fm.SingleAction;
import fm.icelink.Conference;

class ConferenceUnlinkHandler extends SingleAction {

	final ClientHost connectionOwner;
	private final Conference conference;

	ConferenceUnlinkHandler(ClientHost optionHolder, Conference conference2) {
		super();
		this.connectionOwner = optionHolder;
		this.conference = conference2;
	}

	@Override
	public void invoke(Object data) {
		handleLeave((SignalingResult) data);
	}

	/**
	 * Unlinks the peer named in the signaling result. A missing session or peer id throws inside
	 * the try and is ignored.
	 */
	public void handleLeave(SignalingResult result) {
		try {

			String remoteUserId = result.getSession().getId().toString();
			conference.unlink(remoteUserId);
		} catch (Exception ex) {
			// suppress
		}
	}
}
