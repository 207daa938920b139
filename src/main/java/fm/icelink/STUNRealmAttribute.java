package fm.icelink;

/**
 * REALM (RFC 5389 15.7).
 */
class STUNRealmAttribute extends STUNTextAttribute{

  public static STUNRealmAttribute fromValueBytes(byte[] valueBytes){
    return new STUNRealmAttribute(readText(valueBytes));
  }

  public STUNRealmAttribute(String value){
    super(value);
  }
}
