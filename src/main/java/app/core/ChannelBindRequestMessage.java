package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * A ChannelBind request with a freshly generated transaction id.
 */
public class ChannelBindRequestMessage extends StunMessage
{
	public ChannelBindRequestMessage()
	{
		super(STUNMessageType.Request, STUNMessage.generateTransactionId());
	}
}
