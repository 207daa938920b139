package fm.icelink;

import app.core.StunMessageBase;

class STUNConnectionBindRequest extends StunMessageBase{

  public STUNConnectionBindRequest(){
    // Every new request gets a freshly generated transaction ID.
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
