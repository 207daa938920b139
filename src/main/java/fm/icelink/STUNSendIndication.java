/*
 * Builds a STUN indication carrying a freshly generated transaction ID.
 */
package fm.icelink;

import app.core.StunMessageCarrier;

class STUNSendIndication extends StunMessageCarrier{
  
  public STUNSendIndication(){
    super(STUNMessageType.Indication, STUNMessage.generateTransactionId());
  }
  
}
