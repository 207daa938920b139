package fm.icelink;

import app.core.BaseStunMessage2;

class STUNAllocateRequest extends BaseStunMessage2{

  public STUNAllocateRequest(){
    // Every new request gets a freshly generated transaction ID.
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
