/*
 * Builds a STUN success or error response, chosen by the flag, reusing the caller's transaction
 * ID.
 */
package fm.icelink;

import app.core.StunMessageHolder;

class STUNRefreshResponse extends StunMessageHolder{
  public STUNRefreshResponse(byte[] transactionId, boolean success){
    super(success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
  }
}
