package fm.icelink;

import java.nio.charset.StandardCharsets;

class STUNSoftwareAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNSoftwareAttribute fromValueBytes(byte[] valueBytes){
    // The value is UTF-8 text. Padding is not part of the value, so nothing is trimmed.
    return new STUNSoftwareAttribute(new String(valueBytes, StandardCharsets.UTF_8));
  }

  // endregion

  // region Fields

  private String _value;

  // endregion

  // region Constructors (Private)

  private STUNSoftwareAttribute(String value){
    super();

    _value = value;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return (_value == null) ? new byte[0] : _value.getBytes(StandardCharsets.UTF_8);
  }

  // endregion

}
