package fm.icelink;

import app.core.ByteUtils;

class STUNRequestedTransportAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNRequestedTransportAttribute fromValueBytes(byte[] valueBytes){
    // REQUESTED-TRANSPORT (RFC 5766 14.7): an IP protocol number followed by three reserved
    // bytes.
    return new STUNRequestedTransportAttribute(ByteUtils.unsignedValue(valueBytes[0]));
  }

  // endregion

  // region Fields

  private int _protocol;

  // endregion

  // region Constructors (Public)

  public STUNRequestedTransportAttribute(int protocol){
    super();

    _protocol = protocol;
  }

  // endregion

  // region Methods (Public)

  public int getProtocol(){
    return _protocol;
  }

  /**
   * The IP protocol number of UDP.
   */
  public static int getUdpProtocol(){
    return 17;
  }

  /**
   * The IP protocol number of TCP (RFC 6062).
   */
  public static int getTcpProtocol(){
    return 6;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return new byte[] { (byte)_protocol, 0, 0, 0 };
  }

  // endregion

}
