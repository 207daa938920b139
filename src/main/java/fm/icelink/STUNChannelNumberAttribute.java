package fm.icelink;

import app.core.ByteUtils;

class STUNChannelNumberAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNChannelNumberAttribute fromValueBytes(byte[] valueBytes){
    // CHANNEL-NUMBER (RFC 5766 14.1): a 16-bit channel number followed by two reserved bytes.
    return new STUNChannelNumberAttribute(ByteUtils.nativeBytesToUnsignedShort(valueBytes, 0));
  }

  // endregion

  // region Fields

  private int _channelNumber;

  // endregion

  // region Constructors (Private)

  private STUNChannelNumberAttribute(int channelNumber){
    super();

    _channelNumber = channelNumber;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    byte[] numberBytes = ByteUtils.intToShortNativeBytes(_channelNumber);
    return new byte[] { numberBytes[0], numberBytes[1], 0, 0 };
  }

  // endregion

}
