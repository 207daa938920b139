/*
 * Abstract STUN message base that passes the message type and payload bytes straight to the
 * library's STUNMessage constructor.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageType;

public abstract class StunMessageWrapper extends STUNMessage {
    public StunMessageWrapper(STUNMessageType sTUNMessageType, byte[] bArr) {
        super(sTUNMessageType, bArr);
    }
}
