package fm.icelink;

class STUNEvenPortAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNEvenPortAttribute fromValueBytes(byte[] valueBytes){
    // EVEN-PORT (RFC 5766 14.6): one byte whose top bit asks the server to reserve the next
    // higher port as well.
    return new STUNEvenPortAttribute((valueBytes[0] & 0x80) != 0);
  }

  // endregion

  // region Fields

  boolean _reserveNextHigher;

  // endregion

  // region Constructors (Public)

  public STUNEvenPortAttribute(boolean reserveNextHigher){
    super();

    _reserveNextHigher = reserveNextHigher;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return new byte[] { _reserveNextHigher ? (byte)0x80 : (byte)0x00 };
  }

  // endregion

}
