package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Each instance is an indication with a freshly generated transaction id.
 */
public class ConnectionAttemptIndicationMessage extends ConnectionAttemptMessage
{
	public ConnectionAttemptIndicationMessage()
	{
		super(STUNMessageType.Indication, STUNMessage.generateTransactionId());
	}
}
