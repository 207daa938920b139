/*
 * Builds a STUN request carrying a freshly generated transaction ID.
 */
package fm.icelink;

import app.core.StunMessageHolder;

class STUNRefreshRequest extends StunMessageHolder{

  public STUNRefreshRequest(){
    super(STUNMessageType.Request, STUNMessage.generateTransactionId());
  }

}
