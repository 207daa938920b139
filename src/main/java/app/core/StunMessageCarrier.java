/*
 * Abstract STUNMessage subclass whose constructor only forwards the message type and raw bytes to
 * STUNMessage.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

public abstract class StunMessageCarrier extends STUNMessage {
    public StunMessageCarrier(STUNMessageType type,byte[] messageData){
        super(type,messageData);
    }
}
