package fm.icelink;

import java.util.zip.CRC32;

import app.core.ByteUtils;

/**
 * FINGERPRINT (RFC 5389 15.5): the CRC-32 of the message up to this attribute, XORed with
 * 0x5354554e. Like MESSAGE-INTEGRITY, the value is computed from the message bytes that only exist
 * while the message is being serialised.
 */
class STUNFingerprintAttribute extends STUNAttribute{

  // region Factories (Public)

  /**
   * Returns null when the value does not match the CRC of messageBytes, so a message whose bytes
   * were changed in transit is parsed without its fingerprint.
   */
  public static STUNFingerprintAttribute fromValueBytes(byte[] valueBytes, byte[] messageBytes){
    if (!ByteUtils.equalArrays(valueBytes, computeFingerprint(messageBytes))){
      return null;
    }
    return new STUNFingerprintAttribute();
  }

  // endregion

  // region Fields

  private byte[] _messageBytes;

  // endregion

  // region Constructors (Public)

  public STUNFingerprintAttribute(){
    super();
  }

  // endregion

  // region Methods (Package)

  byte[] getBytes(byte[] messageBytes){
    // getValueBytes reads _messageBytes, so they are set only for this call.
    _messageBytes = messageBytes;
    byte[] bytes = super.getBytes();
    _messageBytes = null;
    return bytes;
  }

  private static byte[] computeFingerprint(byte[] messageBytes){
    CRC32 crc = new CRC32();
    crc.update(messageBytes, 0, messageBytes.length);
    return ByteUtils.longToIntNativeBytes(crc.getValue() ^ 0x5354554eL);
  }

  @Override
  byte[] getValueBytes(){
    return computeFingerprint(_messageBytes);
  }

  // endregion

}
