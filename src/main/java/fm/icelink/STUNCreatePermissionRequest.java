package fm.icelink;

import app.core.StunMessageWrapper;

class STUNCreatePermissionRequest extends StunMessageWrapper{

  public STUNCreatePermissionRequest(){
    // Every new request gets a freshly generated transaction ID.
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
