/*
 * Encodes and decodes a STUN peer address whose port and IP bytes are XOR-masked using the
 * transaction ID. fromValueBytes unmasks a received value into a hostname and port. getValueBytes
 * masks them again in the same layout, so both ends must use the same transaction ID. An address
 * that cannot be converted falls back to the blank address of its family.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.IntegerFormatter;
import app.core.StringUtils;

class STUNXorPeerAddressAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNXorPeerAddressAttribute fromValueBytes(byte[] valueBytes, byte[] transactionId){
    AddressType family = AddressType.Unknown;
    // Byte 1 holds the family: 1 for IPv4, 2 for IPv6; any other value makes the method return
    // null.
    if (valueBytes[1] == 1){
      family = AddressType.IPv4;
    }
    else if (valueBytes[1] == 2){
      family = AddressType.IPv6;
    }

    // family starts as Unknown and is never null here, so this is a plain equality test.
    if (family == null ? family == AddressType.Unknown : family.equals(AddressType.Unknown)){
      return null;
    }

    byte[] portBytes = ByteUtils.copyRange(valueBytes, 2, 2);
    xorPort(portBytes, transactionId);
    int port = ByteUtils.nativeBytesToUnsignedShort(portBytes, 0);

    // The address starts at offset 4 and is 4 bytes for IPv4 or 16 for IPv6.
    byte[] addressBytes = ByteUtils.copyRange(valueBytes, 4, (family == null ? family == AddressType.IPv4 : family.equals(AddressType.IPv4)) ? 4 : 16);
    xorIPAddress(addressBytes, transactionId);
    String hostname = StringUtils.defaultText;

    try{
      hostname = TransportAddress.sanitizeIPAddress(LocalNetwork.getAddress(addressBytes));
    }
    catch (Exception ex){
      hostname = (family == null ? family == AddressType.IPv4 : family.equals(AddressType.IPv4)) ? getBlankIPv4Address() : getBlankIPv6Address();
    }

    STUNXorPeerAddressAttribute instance = new STUNXorPeerAddressAttribute();
    instance.setTransactionId(transactionId);
    instance.setPort(port);
    instance.setIPAddress(hostname);

    return instance;
  }

  // endregion

  // region Fields

  private String _ipAddress;

  public String getIPAddress(){
    return _ipAddress;
  }

  public void setIPAddress(String value){
    _ipAddress = value;
  }

  private int _port;

  public int getPort(){
    return _port;
  }

  public void setPort(int value){
    _port = value;
  }

  private byte[] _transactionId;

  public byte[] getTransactionId(){
    return _transactionId;
  }

  /**
   * Set only by the constructors, so an instance always encodes with the ID it was created with.
   */
  private void setTransactionId(byte[] value){
    _transactionId = value;
  }

  // endregion

  // region Constructors (Private)

  private STUNXorPeerAddressAttribute(){
    super();
  }

  // endregion

  // region Constructors (Public)

  public STUNXorPeerAddressAttribute(String hostname, int port, byte[] transactionId){
    super();

    // The hostname is sanitized before storing, as parsed values are, so getValueBytes sees the
    // same normalized form either way.
    setIPAddress(TransportAddress.sanitizeIPAddress(hostname));
    setPort(port);
    setTransactionId(transactionId);
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    // Layout: one zero byte, a family byte, two masked port bytes, then the masked address, e.g. 8
    // bytes in all for IPv4 and 20 for IPv6.
    ByteCollection bytes = new ByteCollection();

    bytes.add((byte)0); // blank byte

    AddressType family = LocalNetwork.getAddressType(getIPAddress());

    if (family == null ? family == AddressType.IPv4 : family.equals(AddressType.IPv4)){
      bytes.add((byte)1);
    }
    else if (family == null ? family == AddressType.IPv6 : family.equals(AddressType.IPv6)){
      bytes.add((byte)2);
    }

    byte[] portBytes = ByteUtils.intToShortNativeBytes(getPort());
    xorPort(portBytes, getTransactionId());
    bytes.addRange(portBytes);

    byte[] hostnameBytes;
    try{
      hostnameBytes = LocalNetwork.getAddressBytes(getIPAddress());
    }
    catch (Exception ex){
      hostnameBytes = (family == null ? family == AddressType.IPv4 : family.equals(AddressType.IPv4)) ? getBlankIPv4AddressBytes() : getBlankIPv6AddressBytes();
    }
    xorIPAddress(hostnameBytes, getTransactionId());
    bytes.addRange(hostnameBytes);

    return bytes.toArray();
  }

  @Override
  public String toString(){
    return StringUtils.format("XOR-PEER-ADDRESS {0}:{1}", (Object) getIPAddress(), (Object) IntegerFormatter.integerToString(Integer.valueOf(getPort())));
  }

  // endregion

}
