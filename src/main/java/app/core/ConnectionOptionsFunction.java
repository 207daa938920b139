package app.core;

import fm.EmptyFunction;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class ConnectionOptionsFunction extends EmptyFunction<AdviceOptions>
{
	@Override
	public AdviceOptions invoke()
	{
		try {
			return BayeuxCodec.newConnectionOptions();
		}
		catch (Exception e) {
			return null;
		}
	}
}
