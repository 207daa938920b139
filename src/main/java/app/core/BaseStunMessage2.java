package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Only passes the type and transaction id through to STUNMessage.
 */
public abstract class BaseStunMessage2 extends STUNMessage {

	public BaseStunMessage2(STUNMessageType type, byte[] transactionId) {
		super(type, transactionId);
	}
}
