package app.core;

import fm.SingleAction;

/**
 * Unsubscribe arguments of the host for its conference channel: success gives the callback null,
 * failure a message.
 */
class ConferenceSession extends ConferenceConfig
{
	final ClientHost registry;

	ConferenceSession(ClientHost clientHost, String channel, final SingleAction callback) throws ClassNotFoundException
	{
		super(channel);
		registry = clientHost;
		setDetachCallback(new DetachFailureHandler(this, callback));
		setAttachCallback(new SingleAction<AttachSuccessArgs>() {
			@Override
			public void invoke(AttachSuccessArgs args) {
				callback.invoke(null);
			}
		});
	}
}
