package fm.icelink;

/**
 * XOR-RELAYED-ADDRESS (RFC 5766 14.5).
 */
class STUNXorRelayedAddressAttribute extends STUNAddressAttribute{

  public static STUNXorRelayedAddressAttribute fromValueBytes(byte[] valueBytes, byte[] transactionId){
    TransportAddress address = readAddress(valueBytes, transactionId);
    return (address == null) ? null : new STUNXorRelayedAddressAttribute(address.getIPAddress(), address.getPort(), transactionId);
  }

  public STUNXorRelayedAddressAttribute(String ipAddress, int port, byte[] transactionId){
    super(ipAddress, port, transactionId);
  }
}
