package app.core;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class MessageListDeserializer extends CallbackBase<Message2>
{
	@Override
	public void deserialize(Message2 obj, String name, String value)
	{
		try {
			BayeuxCodec.applyMessageField(obj, name, value);
		}
		catch (Exception e) {}
	}
}
