package fm.icelink;

import app.core.ByteUtils;

class STUNIceControllingAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNIceControllingAttribute fromValueBytes(byte[] valueBytes){
    // ICE-CONTROLLING (RFC 5245 19.1) carries the agent's 64-bit tie-breaker.
    return new STUNIceControllingAttribute(ByteUtils.nativeBytesToLong(valueBytes, 0));
  }

  // endregion

  // region Fields

  private long _tieBreaker;

  // endregion

  // region Constructors (Public)

  public STUNIceControllingAttribute(long tieBreaker){
    super();

    _tieBreaker = tieBreaker;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return ByteUtils.longToNativeBytes(_tieBreaker);
  }

  // endregion

}
