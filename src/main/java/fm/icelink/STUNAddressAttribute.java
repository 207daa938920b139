package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

/**
 * The value shared by MAPPED-ADDRESS, ALTERNATE-SERVER (RFC 5389 15.1, 15.11), XOR-MAPPED-ADDRESS
 * (15.2) and XOR-RELAYED-ADDRESS (RFC 5766 14.5): a zero byte, the family (1 for IPv4, 2 for IPv6),
 * the port, then the 4- or 16-byte address. With a transaction id, port and address are XORed as in
 * STUNAttribute.xorPort/xorIPAddress; without one they are plain.
 */
abstract class STUNAddressAttribute extends STUNAttribute{

  // region Factories

  /**
   * The address in a value, or null for any other family.
   */
  static TransportAddress readAddress(byte[] valueBytes, byte[] transactionId){
    AddressType family = AddressType.Unknown;
    if (valueBytes[1] == 1){
      family = AddressType.IPv4;
    }
    else if (valueBytes[1] == 2){
      family = AddressType.IPv6;
    }
    if (family == AddressType.Unknown){
      return null;
    }

    byte[] portBytes = ByteUtils.copyRange(valueBytes, 2, 2);
    if (transactionId != null){
      xorPort(portBytes, transactionId);
    }
    int port = ByteUtils.nativeBytesToUnsignedShort(portBytes, 0);

    byte[] addressBytes = ByteUtils.copyRange(valueBytes, 4, (family == AddressType.IPv4) ? 4 : 16);
    if (transactionId != null){
      xorIPAddress(addressBytes, transactionId);
    }
    String ipAddress;
    try{
      ipAddress = TransportAddress.sanitizeIPAddress(LocalNetwork.getAddress(addressBytes));
    }
    catch (Exception ex){
      ipAddress = (family == AddressType.IPv4) ? getBlankIPv4Address() : getBlankIPv6Address();
    }
    return new TransportAddress(ipAddress, port);
  }

  // endregion

  // region Fields

  private String _ipAddress;
  private int _port;
  private byte[] _transactionId;

  // endregion

  // region Constructors

  STUNAddressAttribute(String ipAddress, int port, byte[] transactionId){
    super();

    _ipAddress = TransportAddress.sanitizeIPAddress(ipAddress);
    _port = port;
    _transactionId = transactionId;
  }

  // endregion

  // region Methods (Public)

  public String getIPAddress(){
    return _ipAddress;
  }

  void setIPAddress(String value){
    _ipAddress = value;
  }

  public int getPort(){
    return _port;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    ByteCollection bytes = new ByteCollection();
    bytes.add((byte)0);

    AddressType family = LocalNetwork.getAddressType(getIPAddress());
    bytes.add((family == AddressType.IPv6) ? (byte)2 : (byte)1);

    byte[] portBytes = ByteUtils.intToShortNativeBytes(getPort());
    if (_transactionId != null){
      xorPort(portBytes, _transactionId);
    }
    bytes.addRange(portBytes);

    // An address with no byte form is written as the blank address of its family.
    byte[] addressBytes;
    try{
      addressBytes = LocalNetwork.getAddressBytes(getIPAddress());
    }
    catch (Exception ex){
      addressBytes = (family == AddressType.IPv6) ? getBlankIPv6AddressBytes() : getBlankIPv4AddressBytes();
    }
    if (_transactionId != null){
      xorIPAddress(addressBytes, _transactionId);
    }
    bytes.addRange(addressBytes);

    return bytes.toArray();
  }

  // endregion

}
