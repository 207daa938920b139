package app.core;

import fm.EmptyFunction;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class TransportOptionsFunction extends EmptyFunction<TransportOptions>
{
	@Override
	public TransportOptions invoke()
	{
		try {
			return BayeuxCodec.newTransportOptions();
		}
		catch (Exception e) {
			return null;
		}
	}
}
