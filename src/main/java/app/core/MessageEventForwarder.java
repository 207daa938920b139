package app.core;

import fm.SingleAction;

/**
 * Routes the session's open callback to dispatchOpenEvent and swallows any exception the handler
 * throws.
 */
class MessageEventForwarder extends SingleAction {
	final ChatActivityBase socketOwner;
	final ChatActivityBase socketTarget;

	MessageEventForwarder(ChatActivityBase socketOwner,
			ChatActivityBase socketTarget) {
		super();
		this.socketOwner = socketOwner;
		this.socketTarget = socketTarget;
	}

	public void invoke(Object error) {
		onOpen((ErrorArgs) error);
	}

	public void onOpen(ErrorArgs response) {
		try {
			socketTarget.dispatchOpenEvent(response);
		} catch (Exception ex) {
			// suppress
		}
	}
}
