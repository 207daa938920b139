/*
 * STUN data message of indication type, built with a freshly generated transaction id for each
 * instance.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

public class StunIndicationMessage extends StunDataMessage
{
	public StunIndicationMessage()
	{
		super(STUNMessageType.Indication, STUNMessage.generateTransactionId());
	}
}
