/*
 * Carries a STUN message-integrity HMAC in two modes. An instance built with a key computes the
 * HMAC over message bytes when serialized. One made by fromValueBytes keeps the received HMAC and
 * message bytes, so isValid can recompute the HMAC under a candidate key and compare.
 */
package fm.icelink;

import app.core.ByteUtils;
import app.core.HmacHelper;

class STUNMessageIntegrityAttribute extends STUNAttribute{

  // region Fields

  private byte[] _keyBytes;

  // endregion

  // region Factories (Public)

  public static STUNMessageIntegrityAttribute fromValueBytes(byte[] bytes, byte[] messageBytes){
    STUNMessageIntegrityAttribute instance = new STUNMessageIntegrityAttribute();
    instance._valueBytes = bytes;
    instance._messageBytes = messageBytes;
    return instance;
  }

  // endregion

  // region Fields

  private byte[] _valueBytes;
  private byte[] _messageBytes;

  // endregion

  // region Constructors (Private)

  private STUNMessageIntegrityAttribute(){
    super();
  }

  // endregion

  // region Constructors (Public)

  public STUNMessageIntegrityAttribute(byte[] keyBytes){
    super();

    _keyBytes = keyBytes;
  }

  // endregion

  // region Methods (Package)

  byte[] getBytes(byte[] messageBytes){

    if (messageBytes == null){
      throw new IllegalArgumentException("messageBytes cannot be null.");
    }

    // getValueBytes hashes _messageBytes, so the field holds the caller's message only while
    // super.getBytes() runs and is reset to null afterwards.
    _messageBytes = messageBytes;
    byte[] bytes = super.getBytes();
    _messageBytes = null;
    return bytes;

  }

  @Override
  byte[] getValueBytes(){
    byte[] valueBytes = HmacHelper.computeHmac(_keyBytes, _messageBytes);
    return valueBytes;
  }

  // endregion

  // region Methods (Public)

  public boolean isValid(byte[] keyBytes){
    // Instances built with the key constructor hold no received value, so they never validate.
    if (_valueBytes == null){
      return false;
    }
    else{
      boolean valid = ByteUtils.equalArrays(_valueBytes, HmacHelper.computeHmac(keyBytes, _messageBytes));
      return valid;
    }
  }

  // endregion

}
