package app.core;

import java.util.HashMap;

final class ChatMessageSerializer extends SerializeCallback<NodeHolder>
{

	@Override
	public void serialize(NodeHolder transportOptions, HashMap<String, String> fields)
	{
		try {
			// Exceptions are dropped, leaving fields only partly written.
			BayeuxCodec.writeTransportOptions(transportOptions, fields);
		}
		catch (Exception e) {}
	}
}
