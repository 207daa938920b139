package fm.icelink;

import app.core.AllocateMessage;

class STUNAllocateResponse extends AllocateMessage{
  /**
   * Reuses the request's transaction ID. The flag picks success or error type.
   */
  public STUNAllocateResponse(byte[] transactionId, boolean success){
    super(success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
  }
}
