/*
 * Writes AdviceOptions into the field map through BayeuxCodec, swallowing any exception the write
 * throws.
 */
package app.core;

import java.util.HashMap;

final class SessionSerializer extends SerializeCallback<AdviceOptions>
{
	@Override
	public void serialize(AdviceOptions options, HashMap<String, String> fields)
	{
		try {
			BayeuxCodec.writeConnectionOptions(options, fields);
		}
		catch (Exception e) {}
	}
}
