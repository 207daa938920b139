package app.core;

import fm.SingleAction;

/**
 * Routes the session's close callback to dispatchCloseEvent and swallows any exception the handler
 * throws.
 */
class CloseEventForwarder extends SingleAction {
	final ChatActivityBase socketOwner;
	final ChatActivityBase socketTarget;

	CloseEventForwarder(ChatActivityBase socketOwner,
			ChatActivityBase socketTarget) {
		super();
		this.socketOwner = socketOwner;
		this.socketTarget = socketTarget;
	}

	public void invoke(Object handler) {
		onClose((HandlerHolder) handler);
	}

	public void onClose(HandlerHolder response) {
		try {
			socketTarget.dispatchCloseEvent(response);
		} catch (Exception ex) {
			// suppress
		}
	}
}
