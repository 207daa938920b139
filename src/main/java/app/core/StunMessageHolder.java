/*
 * Abstract STUNMessage subclass whose constructor only forwards the message type and raw bytes to
 * STUNMessage.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

public abstract class StunMessageHolder extends STUNMessage{
    public StunMessageHolder(STUNMessageType type, byte[] messageData){
        super(type,messageData);
    }
}
