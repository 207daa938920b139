package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Each instance is an indication with a freshly generated transaction id.
 */
public class BindingIndicationMessage extends BindingMessage
{
	public BindingIndicationMessage()
	{
		super(STUNMessageType.Indication, STUNMessage.generateTransactionId());
	}
}
