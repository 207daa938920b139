package fm.icelink;

import app.core.BindingMessage;

class STUNBindingResponse extends BindingMessage{
  /**
   * Reuses the request's transaction ID. The flag picks success or error type.
   */
  public STUNBindingResponse(byte[] transactionId, boolean success){
    super(success ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse, transactionId);
  }
}
