package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base of the Data messages (method 0x7); STUNMessage registers it.
 */
public abstract class BaseStunMessage3 extends STUNMessage {

    public BaseStunMessage3(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
