package app.core;

import fm.EmptyFunction;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class MessageListFunction extends EmptyFunction<BayeuxMessage>
{
	@Override
	public BayeuxMessage invoke()
	{
		try {
			return BayeuxCodec.newMessage();
		}
		catch (Exception e) {
			return null;
		}
	}
}
