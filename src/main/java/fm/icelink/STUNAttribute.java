package fm.icelink;

import fm.ByteCollection;

import java.util.HashMap;

import app.core.AlternateServerAttributeDelegate;
import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.FingerprintAttributeDelegate;
import app.core.IceControlledAttributeDelegate;
import app.core.IceControllingAttributeCreator;
import app.core.MappedAddressDelegate;
import app.core.MessageIntegrityDelegate;
import app.core.PriorityAttributeCreator;
import app.core.RequestedTransportAttributeDelegate;
import app.core.StunChannelNumberAttributeFactory;
import app.core.StunConnectionIdAttributeFactory;
import app.core.StunDataAttributeFactory;
import app.core.StunDontFragmentAttributeFactory;
import app.core.StunNonceAttributeDelegate;
import app.core.StunRealmAttributeCreationDelegate;
import app.core.UseCandidateAttributeCreator;
import app.core.UsernameAttributeDelegate;
import app.core.XorMappedAddressDelegate;
import app.core.XorPeerAddressDelegate;
import app.core.XorRelayedAddressDelegate;

/// <summary>
/// Represents a STUN attribute: a 16-bit type, a 16-bit value length, the value, and padding to a
/// multiple of four bytes.
/// </summary>
public abstract class STUNAttribute{

  // region Fields (Static)

  private static Object _registeredAttributesLock = new Object();
  /**
   * Type code to creation delegate, used when parsing. Every read and write holds
   * _registeredAttributesLock, as does every access to _registeredTypes.
   */
  private static HashMap<Integer, STUNAttributeCreationDelegate> _registeredAttributes = new HashMap<Integer, STUNAttributeCreationDelegate>();
  /**
   * Class name to type code, used when serialising.
   */
  private static HashMap<String, Integer> _registeredTypes = new HashMap<String, Integer>();

  // endregion

  // region Constructors (Public)

  public STUNAttribute(){
  }

  // endregion

  // region Methods (Package)

  /**
   * The value alone, without the attribute header and padding.
   */
  abstract byte[] getValueBytes();

  // endregion

  // region Methods (Public)

  /**
   * The whole attribute: type, value length, value, and zero padding to a four-byte boundary.
   */
  public byte[] getBytes(){
    Integer type;
    synchronized (_registeredAttributesLock){
      type = _registeredTypes.get(getClass().getName());
    }
    if (type == null){
      throw new IllegalStateException("Attribute type unknown. See STUNAttribute.registerAttribute to register the attribute type.");
    }

    byte[] valueBytes = getValueBytes();
    ByteCollection bytes = new ByteCollection();
    bytes.addRange(ByteUtils.intToShortNativeBytes(type));
    // The length counts the value only, never the padding.
    bytes.addRange(ByteUtils.intToShortNativeBytes(ArrayUtil.lengthOf(valueBytes)));
    bytes.addRange(valueBytes);
    while (bytes.getCount() % 4 > 0){
      bytes.add((byte)0);
    }
    return bytes.toArray();
  }

  // endregion

  // region Methods (Static)

  /**
   * The value length from an attribute header, or -1 when fewer than four bytes remain.
   */
  static int getLength(byte[] bytes){
    if (ArrayUtil.lengthOf(bytes) < 4){
      return -1;
    }
    // Read signed, as STUNMessage.parseBytes expects: a length of 0x8000 or more comes out
    // negative there and stops the parse.
    return ByteUtils.nativeBytesToShort(bytes, 2);
  }

  /**
   * Parses one attribute (header and value, without padding). Returns null for an attribute type
   * that is not registered, or for a value its delegate cannot read, so the message drops it.
   */
  static STUNAttribute parseBytes(byte[] bytes, byte[] transactionId, byte[] messageBytes){
    int length = getLength(bytes);
    if (length < 0 || ArrayUtil.lengthOf(bytes) < 4 + length){
      return null;
    }

    STUNAttributeCreationDelegate creationDelegate;
    synchronized (_registeredAttributesLock){
      creationDelegate = _registeredAttributes.get(ByteUtils.nativeBytesToUnsignedShort(bytes, 0));
    }
    if (creationDelegate == null){
      return null;
    }

    try{
      return creationDelegate.invoke(new STUNAttributeCreationArgs(ByteUtils.copyRange(bytes, 4, length), transactionId, messageBytes));
    }
    catch (RuntimeException ex){
      return null;
    }
  }

  /**
   * Registers an attribute class under its type code, so that it may be written and parsed.
   */
  static void registerAttribute(Class attributeType, int typeCode, STUNAttributeCreationDelegate creationDelegate){
    synchronized (_registeredAttributesLock){
      _registeredAttributes.put(typeCode, creationDelegate);
      _registeredTypes.put(attributeType.getName(), typeCode);
    }
  }

  // XOR-MAPPED-ADDRESS (RFC 5389 15.2): the port is XORed with the top 16 bits of the magic
  // cookie, an IPv4 address with the cookie, and an IPv6 address with the cookie followed by the
  // transaction ID. Both work in place.

  static void xorPort(byte[] portBytes, byte[] transactionId){
    byte[] cookie = STUNMessage.getMagicCookie();
    portBytes[0] ^= cookie[0];
    portBytes[1] ^= cookie[1];
  }

  static void xorIPAddress(byte[] addressBytes, byte[] transactionId){
    byte[] cookie = STUNMessage.getMagicCookie();
    for (int i = 0; i < ArrayUtil.lengthOf(addressBytes); i++){
      addressBytes[i] ^= (i < 4) ? cookie[i] : transactionId[i - 4];
    }
  }

  static String getBlankIPv4Address(){
    return "0.0.0.0";
  }

  static String getBlankIPv6Address(){
    return "::";
  }

  static byte[] getBlankIPv4AddressBytes(){
    return new byte[4];
  }

  static byte[] getBlankIPv6AddressBytes(){
    return new byte[16];
  }

  // endregion

  // region Factories (Public)

  public static STUNAttribute createSTUNAlternateServerAttribute(STUNAttributeCreationArgs args){
    return STUNAlternateServerAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNChannelNumberAttribute(STUNAttributeCreationArgs args){
    return STUNChannelNumberAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNConnectionIdAttribute(STUNAttributeCreationArgs args){
    return STUNConnectionIdAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNDataAttribute(STUNAttributeCreationArgs args){
    return STUNDataAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNDontFragmentAttribute(STUNAttributeCreationArgs args){
    return STUNDontFragmentAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNFingerprintAttribute(STUNAttributeCreationArgs args){
    return STUNFingerprintAttribute.fromValueBytes(args.getValueBytes(), args.getMessageBytes());
  }

  public static STUNAttribute createSTUNIceControlledAttribute(STUNAttributeCreationArgs args){
    return STUNIceControlledAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNIceControllingAttribute(STUNAttributeCreationArgs args){
    return STUNIceControllingAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNMappedAddressAttribute(STUNAttributeCreationArgs args){
    return STUNMappedAddressAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNMessageIntegrityAttribute(STUNAttributeCreationArgs args){
    return STUNMessageIntegrityAttribute.fromValueBytes(args.getValueBytes(), args.getMessageBytes());
  }

  public static STUNAttribute createSTUNNonceAttribute(STUNAttributeCreationArgs args){
    return STUNNonceAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNPriorityAttribute(STUNAttributeCreationArgs args){
    return STUNPriorityAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNRealmAttribute(STUNAttributeCreationArgs args){
    return STUNRealmAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNRequestedTransportAttribute(STUNAttributeCreationArgs args){
    return STUNRequestedTransportAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNUseCandidateAttribute(STUNAttributeCreationArgs args){
    return STUNUseCandidateAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNUsernameAttribute(STUNAttributeCreationArgs args){
    return STUNUsernameAttribute.fromValueBytes(args.getValueBytes());
  }

  public static STUNAttribute createSTUNXorMappedAddressAttribute(STUNAttributeCreationArgs args){
    return STUNXorMappedAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
  }

  public static STUNAttribute createSTUNXorPeerAddressAttribute(STUNAttributeCreationArgs args){
    return STUNXorPeerAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
  }

  public static STUNAttribute createSTUNXorRelayedAddressAttribute(STUNAttributeCreationArgs args){
    return STUNXorRelayedAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
  }

  // endregion

  static{
    // Type codes from RFC 5389 (STUN), RFC 5766 (TURN), RFC 6062 (TURN over TCP) and RFC 5245
    // (ICE).
    registerAttribute(STUNMappedAddressAttribute.class, 0x0001, new MappedAddressDelegate());
    registerAttribute(STUNUsernameAttribute.class, 0x0006, new UsernameAttributeDelegate());
    registerAttribute(STUNMessageIntegrityAttribute.class, 0x0008, new MessageIntegrityDelegate());
    registerAttribute(STUNErrorCodeAttribute.class, 0x0009, new STUNAttributeCreationDelegate(){
      public STUNAttribute invoke(STUNAttributeCreationArgs args){
        return STUNErrorCodeAttribute.fromValueBytes(args.getValueBytes());
      }
    });
    registerAttribute(STUNUnknownAttributesAttribute.class, 0x000A, new STUNAttributeCreationDelegate(){
      public STUNAttribute invoke(STUNAttributeCreationArgs args){
        return STUNUnknownAttributesAttribute.fromValueBytes(args.getValueBytes());
      }
    });
    registerAttribute(STUNChannelNumberAttribute.class, 0x000C, new StunChannelNumberAttributeFactory());
    registerAttribute(STUNLifetimeAttribute.class, 0x000D, new STUNAttributeCreationDelegate(){
      public STUNAttribute invoke(STUNAttributeCreationArgs args){
        return STUNLifetimeAttribute.fromValueBytes(args.getValueBytes());
      }
    });
    registerAttribute(STUNXorPeerAddressAttribute.class, 0x0012, new XorPeerAddressDelegate());
    registerAttribute(STUNDataAttribute.class, 0x0013, new StunDataAttributeFactory());
    registerAttribute(STUNRealmAttribute.class, 0x0014, new StunRealmAttributeCreationDelegate());
    registerAttribute(STUNNonceAttribute.class, 0x0015, new StunNonceAttributeDelegate());
    registerAttribute(STUNXorRelayedAddressAttribute.class, 0x0016, new XorRelayedAddressDelegate());
    registerAttribute(STUNEvenPortAttribute.class, 0x0018, new STUNAttributeCreationDelegate(){
      public STUNAttribute invoke(STUNAttributeCreationArgs args){
        return STUNEvenPortAttribute.fromValueBytes(args.getValueBytes());
      }
    });
    registerAttribute(STUNRequestedTransportAttribute.class, 0x0019, new RequestedTransportAttributeDelegate());
    registerAttribute(STUNDontFragmentAttribute.class, 0x001A, new StunDontFragmentAttributeFactory());
    registerAttribute(STUNXorMappedAddressAttribute.class, 0x0020, new XorMappedAddressDelegate());
    registerAttribute(STUNReservationTokenAttribute.class, 0x0022, new STUNAttributeCreationDelegate(){
      public STUNAttribute invoke(STUNAttributeCreationArgs args){
        return STUNReservationTokenAttribute.fromValueBytes(args.getValueBytes());
      }
    });
    registerAttribute(STUNPriorityAttribute.class, 0x0024, new PriorityAttributeCreator());
    registerAttribute(STUNUseCandidateAttribute.class, 0x0025, new UseCandidateAttributeCreator());
    registerAttribute(STUNConnectionIdAttribute.class, 0x002A, new StunConnectionIdAttributeFactory());
    registerAttribute(STUNSoftwareAttribute.class, 0x8022, new STUNAttributeCreationDelegate(){
      public STUNAttribute invoke(STUNAttributeCreationArgs args){
        return STUNSoftwareAttribute.fromValueBytes(args.getValueBytes());
      }
    });
    registerAttribute(STUNAlternateServerAttribute.class, 0x8023, new AlternateServerAttributeDelegate());
    registerAttribute(STUNFingerprintAttribute.class, 0x8028, new FingerprintAttributeDelegate());
    registerAttribute(STUNIceControlledAttribute.class, 0x8029, new IceControlledAttributeDelegate());
    registerAttribute(STUNIceControllingAttribute.class, 0x802A, new IceControllingAttributeCreator());
  }

}
