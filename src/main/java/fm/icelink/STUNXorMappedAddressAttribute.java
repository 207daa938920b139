package fm.icelink;

/**
 * XOR-MAPPED-ADDRESS (RFC 5389 15.2).
 */
class STUNXorMappedAddressAttribute extends STUNAddressAttribute{

  public static STUNXorMappedAddressAttribute fromValueBytes(byte[] valueBytes, byte[] transactionId){
    TransportAddress address = readAddress(valueBytes, transactionId);
    return (address == null) ? null : new STUNXorMappedAddressAttribute(address.getIPAddress(), address.getPort(), transactionId);
  }

  public STUNXorMappedAddressAttribute(String ipAddress, int port, byte[] transactionId){
    super(ipAddress, port, transactionId);
  }
}
