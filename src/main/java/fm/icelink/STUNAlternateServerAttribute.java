package fm.icelink;

/**
 * ALTERNATE-SERVER (RFC 5389 15.11).
 */
class STUNAlternateServerAttribute extends STUNAddressAttribute{

  public static STUNAlternateServerAttribute fromValueBytes(byte[] valueBytes){
    TransportAddress address = readAddress(valueBytes, null);
    return (address == null) ? null : new STUNAlternateServerAttribute(address.getIPAddress(), address.getPort());
  }

  private STUNAlternateServerAttribute(String ipAddress, int port){
    super(ipAddress, port, null);
  }
}
