package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base class for STUN messages.
 */
public abstract class BaseStunMessage extends STUNMessage {

    /**
     * The type and transaction id go to STUNMessage unchanged.
     */
    public BaseStunMessage(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
