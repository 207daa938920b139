package app.core;

import java.util.HashMap;

/**
 * Writes the object's fields.
 */
final class MessageSerializer extends SerializeCallback<Message2>
{
	@Override
	public void serialize(Message2 obj, HashMap<String, String> fields)
	{
		try {
			BayeuxCodec.writeMessage(obj, fields);
		}
		catch (Exception e) {
			// Exceptions are dropped, leaving fields only partly written.
		}
	}
}
