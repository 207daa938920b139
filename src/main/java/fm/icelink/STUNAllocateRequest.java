package fm.icelink;

import app.core.AllocateMessage;

class STUNAllocateRequest extends AllocateMessage{

  public STUNAllocateRequest(){
    // Every new request gets a freshly generated transaction ID.
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
