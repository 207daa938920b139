package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base of the Data messages (method 0x7); STUNMessage registers it.
 */
public abstract class StunDataMessage extends STUNMessage {

    public StunDataMessage(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
