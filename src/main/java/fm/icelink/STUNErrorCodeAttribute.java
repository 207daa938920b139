package fm.icelink;

import java.nio.charset.StandardCharsets;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;

class STUNErrorCodeAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNErrorCodeAttribute fromValueBytes(byte[] valueBytes){
    // ERROR-CODE (RFC 5389 15.6): two reserved bytes, the class (hundreds digit) in the low three
    // bits of byte 2, the number (0-99) in byte 3, then a UTF-8 reason phrase.
    int code = (valueBytes[2] & 0x07) * 100 + ByteUtils.unsignedValue(valueBytes[3]);
    String reason = new String(valueBytes, 4, ArrayUtil.lengthOf(valueBytes) - 4, StandardCharsets.UTF_8);
    return new STUNErrorCodeAttribute(code, reason);
  }

  // endregion

  // region Fields

  private int _code;
  private String _reason;

  // endregion

  // region Constructors (Public)

  public STUNErrorCodeAttribute(int code, String reason){
    super();

    _code = code;
    _reason = reason;
  }

  // endregion

  // region Methods (Public)

  public int getCode(){
    return _code;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    ByteCollection bytes = new ByteCollection();
    bytes.add((byte)0);
    bytes.add((byte)0);
    bytes.add((byte)(_code / 100));
    bytes.add((byte)(_code % 100));
    if (_reason != null){
      bytes.addRange(_reason.getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toArray();
  }

  // endregion

}
