package app.core;

import fm.EmptyFunction;
import fm.websync.PublishingClient;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class PublishingClientFunction extends EmptyFunction<PublishingClient>
{
	@Override
	public PublishingClient invoke()
	{
		try {
			return BayeuxCodec.newPublishingClient();
		}
		catch (Exception e) {
			return null;
		}
	}
}
