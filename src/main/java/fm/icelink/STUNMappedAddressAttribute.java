package fm.icelink;

/**
 * MAPPED-ADDRESS (RFC 5389 15.1).
 */
class STUNMappedAddressAttribute extends STUNAddressAttribute{

  public static STUNMappedAddressAttribute fromValueBytes(byte[] valueBytes){
    TransportAddress address = readAddress(valueBytes, null);
    return (address == null) ? null : new STUNMappedAddressAttribute(address.getIPAddress(), address.getPort());
  }

  public STUNMappedAddressAttribute(String ipAddress, int port){
    super(ipAddress, port, null);
  }
}
