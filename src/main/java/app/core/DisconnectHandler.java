package app.core;

import fm.SingleAction;

/**
 * Disconnect arguments of the host: when the disconnect completes, the callback gets null.
 */
class DisconnectHandler extends DisconnectRequest
{
	final ClientHost owner;

	DisconnectHandler(ClientHost clientHost, final SingleAction callback)
	{
		owner = clientHost;
		setCallback(new SingleAction<TaskFailure>() {
			@Override
			public void invoke(TaskFailure args) {
				callback.invoke(null);
			}
		});
	}
}
