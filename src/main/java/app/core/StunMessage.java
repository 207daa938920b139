package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base of the ChannelBind messages (method 0x9); STUNMessage registers it.
 */
public abstract class StunMessage extends STUNMessage {

    public StunMessage(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
