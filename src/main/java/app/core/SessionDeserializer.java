/*
 * Applies one connection option name/value pair to AdviceOptions through BayeuxCodec, ignoring any
 * exception.
 */
package app.core;

final class SessionDeserializer extends CallbackBase<AdviceOptions>
{
	@Override
	public void deserialize(AdviceOptions options, String name, String value)
	{
		try
		{
			BayeuxCodec.applyConnectionOption(options, name, value);
		}
		catch (Exception e) {}
	}
}
