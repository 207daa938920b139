package fm.icelink;

class STUNDataAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNDataAttribute fromValueBytes(byte[] valueBytes){
    // DATA (RFC 5766 14.4) carries the application payload as is.
    return new STUNDataAttribute(valueBytes);
  }

  // endregion

  // region Fields

  private byte[] _data;

  // endregion

  // region Constructors (Public)

  public STUNDataAttribute(byte[] data){
    super();

    _data = data;
  }

  // endregion

  // region Methods (Public)

  public byte[] getData(){
    return _data;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return _data;
  }

  // endregion

}
