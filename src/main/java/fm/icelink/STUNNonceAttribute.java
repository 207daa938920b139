package fm.icelink;

/**
 * NONCE (RFC 5389 15.8).
 */
class STUNNonceAttribute extends STUNTextAttribute{

  public static STUNNonceAttribute fromValueBytes(byte[] valueBytes){
    return new STUNNonceAttribute(readText(valueBytes));
  }

  public STUNNonceAttribute(String value){
    super(value);
  }
}
