package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base of the ConnectionBind messages (method 0xB); STUNMessage registers it.
 */
public abstract class StunMessageBase extends STUNMessage {

    public StunMessageBase(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
