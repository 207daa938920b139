package app.core;

import java.util.HashMap;

final class SessionSerializer extends SerializeCallback<ConnectionOptions>
{
	@Override
	public void serialize(ConnectionOptions options, HashMap<String, String> fields)
	{
		try {
			// Exceptions are dropped, leaving fields only partly written.
			BayeuxCodec.writeConnectionOptions(options, fields);
		}
		catch (Exception e) {}
	}
}
