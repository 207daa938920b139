package fm.icelink;

import app.core.BaseStunMessage2;

class STUNAllocateResponse extends BaseStunMessage2{
  /**
   * Reuses the request's transaction ID. The flag picks success or error type.
   */
  public STUNAllocateResponse(byte[] transactionId, boolean success){
    super(success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
  }
}
