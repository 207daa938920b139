package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Only passes the type and transaction id through to STUNMessage.
 */
public abstract class AllocateMessage extends STUNMessage {

	public AllocateMessage(STUNMessageType type, byte[] transactionId) {
		super(type, transactionId);
	}
}
