package app.core;

final class SessionDeserializer extends CallbackBase<ConnectionOptions>
{
	@Override
	public void deserialize(ConnectionOptions options, String name, String value)
	{
		try
		{
			// Exceptions are dropped, so a bad option leaves options unchanged.
			BayeuxCodec.applyConnectionOption(options, name, value);
		}
		catch (Exception e) {}
	}
}
