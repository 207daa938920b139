package fm.icelink;

/**
 * USERNAME (RFC 5389 15.3).
 */
class STUNUsernameAttribute extends STUNTextAttribute{

  public static STUNUsernameAttribute fromValueBytes(byte[] valueBytes){
    return new STUNUsernameAttribute(readText(valueBytes));
  }

  public STUNUsernameAttribute(String value){
    super(value);
  }
}
