package fm.icelink;

import app.core.StunMessageWrapper;

class STUNCreatePermissionResponse extends StunMessageWrapper{
  /**
   * Reuses the request's transaction ID. The flag picks success or error type.
   */
  public STUNCreatePermissionResponse(byte[] transactionId, boolean success){
    super(success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
  }
}
