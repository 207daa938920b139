/*
 * Writes TransportOptions into the field map through BayeuxCodec; any exception is swallowed, so
 * callers get no sign of failure.
 */
package app.core;

import java.util.HashMap;

final class ChatMessageSerializer extends SerializeCallback<TransportOptions>
{

	@Override
	public void serialize(TransportOptions transportOptions, HashMap<String, String> fields)
	{
		try {
			BayeuxCodec.writeTransportOptions(transportOptions, fields);
		}
		catch (Exception e) {}
	}
}
