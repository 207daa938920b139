package fm.icelink;

import app.core.BindingMessage;

class STUNBindingRequest extends BindingMessage{

  public STUNBindingRequest(){
    // Every new request gets a freshly generated transaction ID.
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
