package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

/**
 * Base of the ConnectionAttempt messages (method 0xC); STUNMessage registers it.
 */
public abstract class ConnectionAttemptMessage extends STUNMessage {

    public ConnectionAttemptMessage(STUNMessageType type, byte[] transactionId) {
        super(type, transactionId);
    }
}
