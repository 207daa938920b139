package fm.icelink;

class STUNReservationTokenAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNReservationTokenAttribute fromValueBytes(byte[] valueBytes){
    // RESERVATION-TOKEN (RFC 5766 14.9) is an opaque 8-byte token.
    return new STUNReservationTokenAttribute(valueBytes);
  }

  // endregion

  // region Fields

  private byte[] _token;

  // endregion

  // region Constructors (Public)

  public STUNReservationTokenAttribute(byte[] token){
    super();

    _token = token;
  }

  // endregion

  // region Methods (Public)

  public byte[] getToken(){
    return _token;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return _token;
  }

  // endregion

}
