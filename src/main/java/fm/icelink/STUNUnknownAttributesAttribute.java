/*
 * Keeps a list of two-byte attribute types, parsed from or serialized to an attribute value as
 * consecutive pairs.
 */
package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;

class STUNUnknownAttributesAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNUnknownAttributesAttribute fromValueBytes(byte[] bytes){
    STUNUnknownAttributesAttribute instance = new STUNUnknownAttributesAttribute();

    for (int i = 0; i < ArrayUtil.lengthOf(bytes); i += 2){
      byte[] typeBytes = ByteUtils.copyRange(bytes, i, 2);
      // All-zero pairs are skipped, so a value of 00 0A 00 00 yields the single type 00 0A.
      if (typeBytes[0] != 0 || typeBytes[1] != 0){
        instance._typeList.add(typeBytes);
      }
    }

    return instance;
  }

  // endregion

  // region Fields

  private ArrayList<byte[]> _typeList; // byte[2]

  // endregion

  // region Constructors (Public)

  public STUNUnknownAttributesAttribute(){
    super();

    _typeList = new ArrayList<byte[]>();
  }

  // endregion

  // region Methods (Public)

  public void addType(byte[] typeBytes){
    _typeList.add(typeBytes);
  }

  public ArrayList<byte[]> getTypes(){
    // Returns the live list, so changes made through it alter what getValueBytes writes.
    return _typeList;
  }

  /**
   * ArrayList.remove compares arrays by identity, so only the same array instance that was added
   * is removed; a copy with equal bytes is not.
   */
  public void removeType(byte[] typeBytes){
    _typeList.remove(typeBytes);
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    ByteCollection bytes = new ByteCollection();

    if (getTypes() != null){
      for (byte[] typeBytes : getTypes()){
        bytes.addRange(typeBytes);
      }
    }

    return bytes.toArray();
  }

  // endregion

}
