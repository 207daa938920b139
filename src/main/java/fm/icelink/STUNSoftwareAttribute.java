package fm.icelink;

/**
 * SOFTWARE (RFC 5389 15.10).
 */
class STUNSoftwareAttribute extends STUNTextAttribute{

  public static STUNSoftwareAttribute fromValueBytes(byte[] valueBytes){
    return new STUNSoftwareAttribute(readText(valueBytes));
  }

  private STUNSoftwareAttribute(String value){
    super(value);
  }
}
