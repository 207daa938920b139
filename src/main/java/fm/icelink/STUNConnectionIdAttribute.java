package fm.icelink;

import app.core.ByteUtils;

class STUNConnectionIdAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNConnectionIdAttribute fromValueBytes(byte[] valueBytes){
    // CONNECTION-ID (RFC 6062 6.2.1) is an unsigned 32-bit value.
    return new STUNConnectionIdAttribute(ByteUtils.nativeBytesToLongFromInt(valueBytes, 0));
  }

  // endregion

  // region Fields

  private long _connectionId;

  // endregion

  // region Constructors (Public)

  public STUNConnectionIdAttribute(long connectionId){
    super();

    _connectionId = connectionId;
  }

  // endregion

  // region Methods (Public)

  public long getConnectionId(){
    return _connectionId;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return ByteUtils.longToIntNativeBytes(_connectionId);
  }

  // endregion

}
