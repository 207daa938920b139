package app.core;

import fm.EmptyFunction;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class ResultFunction extends EmptyFunction<Message2>
{
	@Override
	public Message2 invoke()
	{
		try {
			return BayeuxCodec.newMessage();
		}
		catch (Exception e) {
			return null;
		}
	}
}
