package app.core;

import fm.icelink.STUNMessageType;

public class StunResponse2 extends StunMessageBase {
    public StunResponse2(byte[] bArr, boolean z) {
        // The flag picks the success or error response type for the bytes.
        super(z ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, bArr);
    }
}
