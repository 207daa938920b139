package fm.icelink;

import app.core.BaseStunMessage;

class STUNConnectRequest extends BaseStunMessage{

  public STUNConnectRequest(){
    // Every new request gets a freshly generated transaction ID.
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
