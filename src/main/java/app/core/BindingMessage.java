package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base of the Binding messages (method 0x1); STUNMessage registers it.
 */
public abstract class BindingMessage extends STUNMessage {

    public BindingMessage(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
