package app.core;

import fm.icelink.STUNMessageType;

/**
 * A STUN response message built from the bytes of the request it answers.
 */
public class StunResponse extends StunMessage {

    // true for a success response, false for an error response
    public StunResponse(byte[] requestData, boolean isSuccess) {
        super((isSuccess) ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, requestData);
    }
}
