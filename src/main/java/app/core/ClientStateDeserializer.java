package app.core;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class ClientStateDeserializer extends CallbackBase<ClientState>
{
	@Override
	public void deserialize(ClientState obj, String name, String value)
	{
		try {
			BayeuxCodec.applyClientStateField(obj, name, value);
		}
		catch (Exception e) {}
	}
}
