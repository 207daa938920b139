package fm.icelink;

class STUNDontFragmentAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNDontFragmentAttribute fromValueBytes(byte[] valueBytes){
    // DONT-FRAGMENT (RFC 5766 14.8) carries no value.
    return new STUNDontFragmentAttribute();
  }

  // endregion

  // region Constructors (Private)

  private STUNDontFragmentAttribute(){
    super();
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return new byte[0];
  }

  // endregion

}
