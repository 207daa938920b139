package fm.icelink;

import app.core.ByteUtils;

class STUNLifetimeAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNLifetimeAttribute fromValueBytes(byte[] valueBytes){
    // LIFETIME (RFC 5766 14.2) is a 32-bit count of seconds.
    return new STUNLifetimeAttribute(ByteUtils.nativeBytesToInt(valueBytes, 0));
  }

  // endregion

  // region Fields

  private int _lifetime;

  // endregion

  // region Constructors (Public)

  public STUNLifetimeAttribute(int lifetime){
    super();

    _lifetime = lifetime;
  }

  // endregion

  // region Methods (Public)

  /**
   * The lifetime in seconds.
   */
  public int getLifetime(){
    return _lifetime;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return ByteUtils.intToNativeBytes(_lifetime);
  }

  // endregion

}
