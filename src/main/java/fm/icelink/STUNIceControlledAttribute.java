package fm.icelink;

import app.core.ByteUtils;

class STUNIceControlledAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNIceControlledAttribute fromValueBytes(byte[] valueBytes){
    // ICE-CONTROLLED (RFC 5245 19.1) carries the agent's 64-bit tie-breaker.
    return new STUNIceControlledAttribute(ByteUtils.nativeBytesToLong(valueBytes, 0));
  }

  // endregion

  // region Fields

  private long _tieBreaker;

  // endregion

  // region Constructors (Public)

  public STUNIceControlledAttribute(long tieBreaker){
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
