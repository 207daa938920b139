package app.core;

import fm.EmptyFunction;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class ClientStateFunction extends EmptyFunction<ClientState>
{
	@Override
	public ClientState invoke()
	{
		try {
			return BayeuxCodec.newClientState();
		}
		catch (Exception e) {
			return null;
		}
	}
}
