package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

class STUNMappedAddressAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNMappedAddressAttribute fromValueBytes(byte[] valueBytes){
    // MAPPED-ADDRESS (RFC 5389 15.1): a zero byte, the family (1 for IPv4, 2 for IPv6), the port, then
    // the 4- or 16-byte address. Any other family gives null.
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
    int port = ByteUtils.nativeBytesToUnsignedShort(portBytes, 0);

    byte[] addressBytes = ByteUtils.copyRange(valueBytes, 4, (family == AddressType.IPv4) ? 4 : 16);
    String ipAddress;
    try{
      ipAddress = TransportAddress.sanitizeIPAddress(LocalNetwork.getAddress(addressBytes));
    }
    catch (Exception ex){
      ipAddress = (family == AddressType.IPv4) ? getBlankIPv4Address() : getBlankIPv6Address();
    }

    return new STUNMappedAddressAttribute(ipAddress, port);
  }

  // endregion

  // region Fields

  private String _ipAddress;
  private int _port;

  // endregion

  // region Constructors (Public)

  public STUNMappedAddressAttribute(String ipAddress, int port){
    super();

    _ipAddress = TransportAddress.sanitizeIPAddress(ipAddress);
    _port = port;
  }

  // endregion

  // region Methods (Public)

  public String getIPAddress(){
    return _ipAddress;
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
    bytes.addRange(portBytes);

    // An address with no byte form is written as the blank address of its family.
    byte[] addressBytes;
    try{
      addressBytes = LocalNetwork.getAddressBytes(getIPAddress());
    }
    catch (Exception ex){
      addressBytes = (family == AddressType.IPv6) ? getBlankIPv6AddressBytes() : getBlankIPv4AddressBytes();
    }
    bytes.addRange(addressBytes);

    return bytes.toArray();
  }

  // endregion

}
