package fm.icelink;

import java.nio.charset.StandardCharsets;

/**
 * The value shared by USERNAME, REALM, NONCE and SOFTWARE (RFC 5389 15.3, 15.7, 15.8, 15.10): UTF-8
 * text. Padding is not part of the value, so nothing is trimmed.
 */
abstract class STUNTextAttribute extends STUNAttribute{

  // region Factories

  /**
   * The text in a value.
   */
  static String readText(byte[] valueBytes){
    return new String(valueBytes, StandardCharsets.UTF_8);
  }

  // endregion

  // region Fields

  private String _value;

  // endregion

  // region Constructors

  STUNTextAttribute(String value){
    super();

    _value = value;
  }

  // endregion

  // region Methods (Public)

  public String getValue(){
    return _value;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    return (_value == null) ? new byte[0] : _value.getBytes(StandardCharsets.UTF_8);
  }

  // endregion

}
