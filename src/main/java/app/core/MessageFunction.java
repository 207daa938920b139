package app.core;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class MessageFunction extends CallbackBase<BayeuxMessage>
{
	@Override
	public void deserialize(BayeuxMessage obj, String name, String value)
	{
		try {
			BayeuxCodec.applyMessageField(obj, name, value);
		}
		catch (Exception e) {}
	}
}
