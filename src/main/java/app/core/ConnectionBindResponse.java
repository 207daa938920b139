/*
 * STUN message for a connection-bind reply, whose boolean selects the success or the error
 * response type for the given payload bytes.
 */
package app.core;

import fm.icelink.STUNMessageType;

public class ConnectionBindResponse extends StunMessageBase {
    public ConnectionBindResponse(byte[] bArr, boolean z) {
        super(z ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, bArr);
    }
}
