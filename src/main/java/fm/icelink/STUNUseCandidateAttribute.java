package fm.icelink;

import app.core.StringUtils;

class STUNUseCandidateAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNUseCandidateAttribute fromValueBytes(byte[] bytes){
    // USE-CANDIDATE carries no value, so the incoming bytes are ignored.
    STUNUseCandidateAttribute instance = new STUNUseCandidateAttribute();
    return instance;
  }

  // endregion

  // region Constructors (Public)

  public STUNUseCandidateAttribute(){
    super();
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    // Always a zero-length value.
    return new byte[0];
  }

  @Override
  public String toString(){
    return StringUtils.format("USE-CANDIDATE", new Object[0]);
  }

  // endregion

}
