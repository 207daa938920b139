/*
 * Holds a STUN priority as a long, decoding it from an attribute value and encoding it back when
 * the attribute is serialized.
 */
package fm.icelink;

import app.core.ByteUtils;
import app.core.LongFormatter;
import app.core.StringUtils;

class STUNPriorityAttribute extends STUNAttribute{

  // region Factories (Public)

  public static STUNPriorityAttribute fromValueBytes(byte[] valueBytes){
    STUNPriorityAttribute instance = new STUNPriorityAttribute();

    // Reads the priority from offset 0; getValueBytes writes it back with longToIntNativeBytes,
    // the matching conversion.
    long priority = ByteUtils.nativeBytesToLongFromInt(valueBytes, 0);
    instance.setPriority(priority);

    return instance;
  }

  // endregion

  // region Fields

  private long _priority;

  // endregion

  // region Constructors (Private)

  private STUNPriorityAttribute(){
    super();
  }

  // endregion

  // region Constructors (Public)

  public STUNPriorityAttribute(long priority){
    super();

    setPriority(priority);
  }

  // endregion

  // region Methods (Public)

  public long getPriority(){
    return _priority;
  }

  public void setPriority(long priority){
    _priority = priority;
  }

  // endregion

  // region Methods (Override)

  @Override
  byte[] getValueBytes(){
    byte[] bytes = ByteUtils.longToIntNativeBytes(getPriority());
    return bytes;
  }

  @Override
  public String toString(){
    // Renders as "PRIORITY" followed by the number as LongFormatter formats it.
    return StringUtils.format("PRIORITY {0}", (Object) LongFormatter.format(Long.valueOf(getPriority())));
  }

  // endregion

}
