package app.core;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class TransportOptionsDeserializer extends CallbackBase<TransportOptions>
{
	@Override
	public void deserialize(TransportOptions obj, String name, String value)
	{
		try {
			BayeuxCodec.applyTransportOption(obj, name, value);
		}
		catch (Exception e) {}
	}
}
