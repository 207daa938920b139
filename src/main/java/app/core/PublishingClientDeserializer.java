package app.core;

import fm.websync.PublishingClient;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class PublishingClientDeserializer extends CallbackBase<PublishingClient>
{
	@Override
	public void deserialize(PublishingClient obj, String name, String value)
	{
		try {
			BayeuxCodec.applyPublishingClientField(obj, name, value);
		}
		catch (Exception e) {}
	}
}
