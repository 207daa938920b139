package app.core;

import fm.EmptyFunction;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class ClientSessionFunction extends EmptyFunction<ClientSession>
{
	@Override
	public ClientSession invoke()
	{
		try {
			return BayeuxCodec.newClientSession();
		}
		catch (Exception e) {
			return null;
		}
	}
}
