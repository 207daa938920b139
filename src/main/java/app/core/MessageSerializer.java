package app.core;

import java.util.HashMap;

/**
 * Writes the object's fields.
 */
final class MessageSerializer extends SerializeCallback<BayeuxMessage>
{
	@Override
	public void serialize(BayeuxMessage obj, HashMap<String, String> fields)
	{
		try {
			BayeuxCodec.writeMessage(obj, fields);
		}
		catch (Exception e) {
			// Exceptions are dropped, leaving fields only partly written.
		}
	}
}
