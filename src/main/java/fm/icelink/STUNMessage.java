package fm.icelink;

import fm.ByteCollection;
import fm.Holder;
import fm.IntegerHolder;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ArrayUtil;
import app.core.BaseStunMessage;
import app.core.AllocateMessage;
import app.core.StunDataMessage;
import app.core.BindingIndicationMessage;
import app.core.BindingMessage;
import app.core.BindingMessageCreator;
import app.core.ByteUtils;
import app.core.ChannelBindMessageCreator;
import app.core.ChannelBindRequestMessage;
import app.core.StunResponse;
import app.core.ParsedToken;
import app.core.ConnectMessageCreator;
import app.core.StunResponseMessage;
import app.core.ConnectionAttemptIndicationMessage;
import app.core.ConnectionAttemptMessage;
import app.core.ConnectionAttemptMessageCreator;
import app.core.ConnectionBindMessageCreator;
import app.core.ConnectionBindResponse;
import app.core.CreatePermissionMessageCreator;
import app.core.StunIndicationMessage;
import app.core.DataMessageCreator;
import app.core.ListAccess;
import app.core.MapUtil;
import app.core.RefreshMessageCreator;
import app.core.SendMessageCreator;
import app.core.StunAllocateMessageDelegate;
import app.core.StunMessage;
import app.core.StunMessageBase;
import app.core.StunMessageCarrier;
import app.core.StunMessageHolder;
import app.core.StunMessageWrapper;

/// <summary>
/// Represents a STUN message.
/// </summary>
public abstract class STUNMessage
{
  /**
   * The four bytes every STUN header carries at offsets 4 to 7. getBytes writes them after the
   * length field, and parseBytes rejects any input whose bytes there differ. The static block sets
   * the value before any message can be built or parsed.
   */
  private static byte[] _magicCookie;
  private static Object _registeredMessagesLock = new Object();
  /**
   * Keyed by the class name of a registered base class, mapping to its method and factory. Every
   * read and write of this map holds _registeredMessagesLock.
   */
  private static HashMap<String, STUNMessageRegistration> _registeredMessages = new HashMap<String, STUNMessageRegistration>();
  private ArrayList<STUNAttribute> _attributeList;
  private STUNMessageType _messageType;
  private byte[] _transactionId;

  /// <summary>
  /// Initializes a new <code>STUNMessage</code>.
  /// </summary>
  /// <param name="messageType">The message type.</param>
  /// <param name="transactionId">The transaction ID.</param>
  public STUNMessage(STUNMessageType messageType, byte[] transactionId)
  {
    // throw exception.
    if (ArrayUtil.lengthOf(transactionId) != 12)
      throw STUNMessage.<RuntimeException>rethrow(new Exception("transactionId must be exactly 12 bytes."));

    // save properties.
    this.setMessageType(messageType);
    this.setTransactionId(transactionId);
    // Every message starts with an empty, mutable attribute list owned by this instance.
    this.setAttributeList(new ArrayList<STUNAttribute>());
  }

  /// <summary>
  /// Creates a registered message for the given encoding method.
  /// </summary>
  /// <returns>The message or <code>null</code> if no message is registered for the method.</returns>
  public static STUNMessage createMessage(byte method, STUNMessageType messageType, byte[] transactionId)
  {
    // A linear scan under the lock. The map is keyed by class name, but this lookup is by method.
    synchronized (_registeredMessagesLock)
    {
      for (Object key : MapUtil.keySet(_registeredMessages))
      {
        STUNMessageRegistration registration = (STUNMessageRegistration)MapUtil.ensureMap(_registeredMessages).get(key);
        // If two registrations share a method, the one returned depends on HashMap iteration
        // order.
        if (registration.getMethod() == method)
          return registration.getCreationDelegate().createMessage(new STUNMessageCreationArgs(messageType, transactionId));
      }
    }
    // parseBytes treats null as an unrecognised method.
    return null;
  }

  /// <summary>
  /// Creates a message with the same method as the superclass of the given type.
  /// </summary>
  public static STUNMessage createSiblingMessage(Class messageTypeName, STUNMessageType messageType, byte[] transactionId)
  {
    // The lookup starts at the superclass, so any subclass of a registered base, such as a request
    // or a response, resolves to that base's method.
    return STUNMessage.createMessage(STUNMessage.getMethod(messageTypeName.getSuperclass()), messageType, transactionId);
  }

  /// <summary>
  /// Creates an allocate message.
  /// </summary>
  public static STUNMessage createSTUNAllocateMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.SuccessResponse)
      return new STUNAllocateResponse(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new STUNAllocateResponse(args.getTransactionId(), false);
    // Any type other than the two response types, Indication included, produces a request.
    return new STUNAllocateRequest();
  }

  /// <summary>
  /// Creates a binding message.
  /// </summary>
  public static STUNMessage createSTUNBindingMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    // Binding is the only factory here that handles indications separately from requests.
    if (messageType == STUNMessageType.Indication)
      return new BindingIndicationMessage();
    if (messageType == STUNMessageType.SuccessResponse)
      return new STUNBindingResponse(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new STUNBindingResponse(args.getTransactionId(), false);
    return new STUNBindingRequest();
  }

  /// <summary>
  /// Creates a channel bind message.
  /// </summary>
  public static STUNMessage createSTUNChannelBindMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.SuccessResponse)
      return new StunResponse(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new StunResponse(args.getTransactionId(), false);
    return new ChannelBindRequestMessage();
  }

  /// <summary>
  /// Creates a connection attempt message.
  /// </summary>
  public static STUNMessage createSTUNConnectionAttemptMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.Indication)
      return new ConnectionAttemptIndicationMessage();
    // Every message type yields an indication.
    return new ConnectionAttemptIndicationMessage();
  }

  /// <summary>
  /// Creates a connection bind message.
  /// </summary>
  public static STUNMessage createSTUNConnectionBindMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.SuccessResponse)
      return new ConnectionBindResponse(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new ConnectionBindResponse(args.getTransactionId(), false);
    return new STUNConnectionBindRequest();
  }

  /// <summary>
  /// Creates a connect message.
  /// </summary>
  public static STUNMessage createSTUNConnectMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.SuccessResponse)
      return new StunResponseMessage(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new StunResponseMessage(args.getTransactionId(), false);
    return new STUNConnectRequest();
  }

  /// <summary>
  /// Creates a create permission message.
  /// </summary>
  public static STUNMessage createSTUNCreatePermissionMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.SuccessResponse)
      return new STUNCreatePermissionResponse(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new STUNCreatePermissionResponse(args.getTransactionId(), false);
    return new STUNCreatePermissionRequest();
  }

  /// <summary>
  /// Creates a data message.
  /// </summary>
  public static STUNMessage createSTUNDataMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.Indication)
      return new StunIndicationMessage();
    // Every message type yields an indication.
    return new StunIndicationMessage();
  }

  /// <summary>
  /// Creates a refresh message.
  /// </summary>
  public static STUNMessage createSTUNRefreshMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.SuccessResponse)
      return new STUNRefreshResponse(args.getTransactionId(), true);
    if (messageType == STUNMessageType.ErrorResponse)
      return new STUNRefreshResponse(args.getTransactionId(), false);
    return new STUNRefreshRequest();
  }

  /// <summary>
  /// Creates a send message.
  /// </summary>
  public static STUNMessage createSTUNSendMessage(STUNMessageCreationArgs args)
  {
    STUNMessageType messageType = args.getMessageType();
    if (messageType == STUNMessageType.Indication)
      return new STUNSendIndication();
    // Every message type yields an indication.
    return new STUNSendIndication();
  }

  /// <summary>
  /// Gets the message's <code>STUNAlternateServerAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNAlternateServerAttribute</code> or <code>null</code> if not present.</returns>
  public STUNAlternateServerAttribute getAlternateServer()
  {
    return (STUNAlternateServerAttribute)this.getAttribute(STUNAlternateServerAttribute.class);
  }

  /// <summary>
  /// Get a <code>STUNAttribute</code> instance of the specified attribute type.
  /// </summary>
  /// <param name="attributeType">The attribute type to search for.</param>
  /// <returns>The attribute or <code>null</code> if not present.</returns>
  STUNAttribute getAttribute(Class attributeType)
  {
    for (STUNAttribute attribute : this.getAttributeList())
    {
      Class t = attribute.getClass();
      // The class must match exactly, so a subclass of attributeType is not returned. Only the
      // first match is returned, though setAttribute keeps at most one per class.
      if (t == null ? t == attributeType : t.equals(attributeType))
        return attribute;
    }
    return null;
  }

  /// <summary>
  /// Gets the associated <code>STUNAttribute</code> instances with the message.
  /// </summary>
  private ArrayList<STUNAttribute> getAttributeList()
  {
    return _attributeList;
  }

  /// <summary>
  /// Gets the associated <code>STUNAttribute</code> instances with the message.
  /// </summary>
  public STUNAttribute[] getAttributes()
  {
    // A new array. Changing it does not change the message's attribute list.
    return this.getAttributeList().toArray(new STUNAttribute[0]);
  }

  /// <summary>
  /// Gets a byte array representation of the instance.
  /// </summary>
  public byte[] getBytes()
  {
    // init vars.
    ByteCollection ms = new ByteCollection();

    // get method.
    byte method = STUNMessage.getMethod(this.getClass().getSuperclass());
    // 0x00 is the value getMethod returns when no class in the hierarchy is registered, so no
    // registration may use it. The lookup starts at the superclass of the concrete message class.
    if (method == 0x00)
      throw STUNMessage.<RuntimeException>rethrow(new Exception("Message method unknown. See STUNMessage.RegisterMessage to register the message method."));

    // write message type.
    byte[] msgType = STUNMessage.getTypeBytes(method, this.getMessageType());

    // init vars for passes.
    STUNFingerprintAttribute fpAttr = null;
    // The message integrity and fingerprint attributes are held back, so they are always written
    // last and in that order, wherever they sit in the list.
    STUNMessageIntegrityAttribute miAttr = null;
    ByteCollection attrData = new ByteCollection();

    // first pass.
    // write each attribute (except fingerprint and message integrity).
    for (STUNAttribute attr : this.getAttributeList())
    {
      if (attr instanceof STUNFingerprintAttribute)
      {
        fpAttr = (STUNFingerprintAttribute)attr;
        continue;
      }
      if (attr instanceof STUNMessageIntegrityAttribute)
      {
        miAttr = (STUNMessageIntegrityAttribute)attr;
        continue;
      }
      attrData.addRange(attr.getBytes());
    }

    // write type.
    ms.addRange(msgType);

    // write message length and magic cookie.
    int msgLength = attrData.getCount();
    // The length excludes the 20-byte header. It counts only the attribute bytes, and the
    // held-back attributes are added to it below.
    byte[] msgLengthBytes = ByteUtils.intToShortNativeBytes(msgLength);
    ms.addRange(msgLengthBytes);
    ms.addRange(STUNMessage.getMagicCookie());

    // write transaction id.
    ms.addRange(this.getTransactionId());

    // write attributes
    ms.addCollection(attrData);

    // if possible, message integrity attribute.
    if (miAttr != null)
    {
      // The length field must count the message integrity attribute before it is computed, because
      // the attribute is derived from the buffer that already holds this header. 24 is the total
      // size of that attribute as counted here, including its 4-byte attribute header.
      msgLength += 24;
      msgLengthBytes = ByteUtils.intToShortNativeBytes(msgLength);
      // Bytes 2 and 3 hold the length. They are replaced in place so that the type, cookie and
      // transaction ID keep their offsets.
      ms.removeRange(2, 2);
      ms.insertRange(2, msgLengthBytes);
      // Computed over everything written so far: the header plus the other attributes, but not the
      // fingerprint.
      ms.addRange(miAttr.getBytes(ms.toArray()));
    }

    // if possible, fingerprint attribute.
    if (fpAttr != null)
    {
      // The fingerprint is added last so that it also covers the message integrity attribute.
      // Swapping these two blocks would change both values. 8 is the fingerprint attribute's size,
      // including its header.
      msgLength += 8;
      msgLengthBytes = ByteUtils.intToShortNativeBytes(msgLength);
      ms.removeRange(2, 2);
      ms.insertRange(2, msgLengthBytes);
      // Computed over the whole buffer so far, with the length field already counting these 8
      // bytes.
      ms.addRange(fpAttr.getBytes(ms.toArray()));
    }

    // convert stream to byte array.
    return ms.toArray();
  }

  /// <summary>
  /// Gets the <code>STUNChannelNumberAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNChannelNumberAttribute</code> or <code>null</code> if not present.</returns>
  public STUNChannelNumberAttribute getChannelNumber()
  {
    return (STUNChannelNumberAttribute)this.getAttribute(STUNChannelNumberAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNConnectionIdAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNConnectionIdAttribute</code> or <code>null</code> if not present.</returns>
  public STUNConnectionIdAttribute getConnectionId()
  {
    return (STUNConnectionIdAttribute)this.getAttribute(STUNConnectionIdAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNDataAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNDataAttribute</code> or <code>null</code> if not present.</returns>
  public STUNDataAttribute getData()
  {
    return (STUNDataAttribute)this.getAttribute(STUNDataAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNDontFragmentAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNDontFragmentAttribute</code> or <code>null</code> if not present.</returns>
  public STUNDontFragmentAttribute getDontFragment()
  {
    return (STUNDontFragmentAttribute)this.getAttribute(STUNDontFragmentAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNErrorCodeAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNErrorCodeAttribute</code> or <code>null</code> if not present.</returns>
  public STUNErrorCodeAttribute getErrorCode()
  {
    return (STUNErrorCodeAttribute)this.getAttribute(STUNErrorCodeAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNEvenPortAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNEvenPortAttribute</code> or <code>null</code> if not present.</returns>
  public STUNEvenPortAttribute getEvenPort()
  {
    return (STUNEvenPortAttribute)this.getAttribute(STUNEvenPortAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNFingerprintAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNFingerprintAttribute</code> or <code>null</code> if not present.</returns>
  public STUNFingerprintAttribute getFingerprint()
  {
    return (STUNFingerprintAttribute)this.getAttribute(STUNFingerprintAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNIceControlledAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNIceControlledAttribute</code> or <code>null</code> if not present.</returns>
  public STUNIceControlledAttribute getIceControlled()
  {
    return (STUNIceControlledAttribute)this.getAttribute(STUNIceControlledAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNIceControllingAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNIceControllingAttribute</code> or <code>null</code> if not present.</returns>
  public STUNIceControllingAttribute getIceControlling()
  {
    return (STUNIceControllingAttribute)this.getAttribute(STUNIceControllingAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNLifetimeAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNLifetimeAttribute</code> or <code>null</code> if not present.</returns>
  public STUNLifetimeAttribute getLifetime()
  {
    return (STUNLifetimeAttribute)this.getAttribute(STUNLifetimeAttribute.class);
  }

  /// <summary>
  /// Gets the magic cookie that identifies STUN messages.
  /// </summary>
  static byte[] getMagicCookie()
  {
    return _magicCookie;
  }

  /// <summary>
  /// Gets the message's <code>STUNMappedAddressAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNMappedAddressAttribute</code> or <code>null</code> if not present.</returns>
  public STUNMappedAddressAttribute getMappedAddress()
  {
    return (STUNMappedAddressAttribute)this.getAttribute(STUNMappedAddressAttribute.class);
  }

  /// <summary>
  /// Gets the message's <code>STUNMessageIntegrityAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNMessageIntegrityAttribute</code> or <code>null</code> if not present.</returns>
  public STUNMessageIntegrityAttribute getMessageIntegrity()
  {
    return (STUNMessageIntegrityAttribute)this.getAttribute(STUNMessageIntegrityAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNMesseageType</code>.
  /// </summary>
  public STUNMessageType getMessageType()
  {
    return _messageType;
  }

  /// <summary>
  /// Gets the method of the parsed message based off of the message type.
  /// </summary>
  public static byte getMethod(Class messageTypeName)
  {
    // The lock is released before recursing, so each level of the hierarchy takes it separately.
    synchronized (_registeredMessagesLock)
    {
      Holder<STUNMessageRegistration> thisMsg = new Holder<STUNMessageRegistration>(null);
      if (MapUtil.tryGetValue(_registeredMessages, messageTypeName.getName(), thisMsg))
        return thisMsg.getValue().getMethod();
    }

    // The walk goes up the hierarchy until it reaches a registered class.
    Class superclass = messageTypeName.getSuperclass();
    if (superclass != null)
      return STUNMessage.getMethod(superclass);

    // Reached after Object, which has no superclass, so 0x00 means "not registered".
    return 0x00;
  }

  /// <summary>
  /// Gets the message's <code>STUNNonceAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNNonceAttribute</code> or <code>null</code> if not present.</returns>
  public STUNNonceAttribute getNonce()
  {
    return (STUNNonceAttribute)this.getAttribute(STUNNonceAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNPriorityAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNPriorityAttribute</code> or <code>null</code> if not present.</returns>
  public STUNPriorityAttribute getPriority()
  {
    return (STUNPriorityAttribute)this.getAttribute(STUNPriorityAttribute.class);
  }

  /// <summary>
  /// Gets the message's <code>STUNRealmAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNRealmAttribute</code> or <code>null</code> if not present.</returns>
  public STUNRealmAttribute getRealm()
  {
    return (STUNRealmAttribute)this.getAttribute(STUNRealmAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNRequestedTransportAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNRequestedTransportAttribute</code> or <code>null</code> if not present.</returns>
  public STUNRequestedTransportAttribute getRequestedTransport()
  {
    return (STUNRequestedTransportAttribute)this.getAttribute(STUNRequestedTransportAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNReservationTokenAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNReservationTokenAttribute</code> or <code>null</code> if not present.</returns>
  public STUNReservationTokenAttribute getReservationToken()
  {
    return (STUNReservationTokenAttribute)this.getAttribute(STUNReservationTokenAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNSoftwareAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNSoftwareAttribute</code> or <code>null</code> if not present.</returns>
  public STUNSoftwareAttribute getSoftware()
  {
    return (STUNSoftwareAttribute)this.getAttribute(STUNSoftwareAttribute.class);
  }

  /// <summary>
  /// Gets the transaction ID.
  /// </summary>
  public byte[] getTransactionId()
  {
    return _transactionId;
  }

  /// <summary>
  /// Generates a new transaction id for convenience.
  /// </summary>
  public static byte[] generateTransactionId()
  {
    // return first 12 bytes of a new identity.
    return ByteUtils.copyRange(ParsedToken.generate().getBytes(), 0, 12);
  }

  /// <summary>
  /// Gets the requested two byte message type.
  /// </summary>
  private static byte[] getTypeBytes(byte method, STUNMessageType messageType)
  {
    // init vars.
    byte[] data = new byte[2];

    // write message class.
    if (messageType == STUNMessageType.Request || messageType == STUNMessageType.Indication)
      data[0] = (byte)0x0;
    else
      data[0] = (byte)0x1;

    // write method.
    if (messageType == STUNMessageType.Request || messageType == STUNMessageType.SuccessResponse)
      data[1] = method;
    else
      data[1] = (byte)(method | 0x10);

    // Example for method 0x1: Request gives {0x00, 0x01}, Indication {0x00, 0x11}, SuccessResponse
    // {0x01, 0x01}, and ErrorResponse {0x01, 0x11}. parseBytes reverses this mapping.
    return data;
  }

  /// <summary>
  /// Gets the message's <code>STUNUnknownAttributesAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNUnknownAttributesAttribute</code> or <code>null</code> if not present.</returns>
  public STUNUnknownAttributesAttribute getUnknownAttributes()
  {
    return (STUNUnknownAttributesAttribute)this.getAttribute(STUNUnknownAttributesAttribute.class);
  }

  /// <summary>
  /// Gets the <code>STUNUseCandidateAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNUseCandidateAttribute</code> or <code>null</code> if not present.</returns>
  public STUNUseCandidateAttribute getUseCandidate()
  {
    return (STUNUseCandidateAttribute)this.getAttribute(STUNUseCandidateAttribute.class);
  }

  /// <summary>
  /// Gets the message's <code>STUNUsernameAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNUsernameAttribute</code> or <code>null</code> if not present.</returns>
  public STUNUsernameAttribute getUsername()
  {
    return (STUNUsernameAttribute)this.getAttribute(STUNUsernameAttribute.class);
  }

  /// <summary>
  /// Gets the message's <code>STUNXorMappedAddressAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNXorMappedAddressAttribute</code> or <code>null</code> if not present.</returns>
  public STUNXorMappedAddressAttribute getXorMappedAddress()
  {
    return (STUNXorMappedAddressAttribute)this.getAttribute(STUNXorMappedAddressAttribute.class);
  }

  /// <summary>
  /// Gets the message's <code>STUNXorPeerAddressAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNXorPeerAddressAttribute</code> or <code>null</code> if not present.</returns>
  public STUNXorPeerAddressAttribute getXorPeerAddress()
  {
    return (STUNXorPeerAddressAttribute)this.getAttribute(STUNXorPeerAddressAttribute.class);
  }

  /// <summary>
  /// Gets the message's <code>STUNXorRelayedAddressAttribute</code>.
  /// </summary>
  /// <returns>The <code>STUNXorRelayedAddressAttribute</code> or <code>null</code> if not present.</returns>
  public STUNXorRelayedAddressAttribute getXorRelayedAddress()
  {
    return (STUNXorRelayedAddressAttribute)this.getAttribute(STUNXorRelayedAddressAttribute.class);
  }

  /// <summary>
  /// Parse a <code>STUNMessage</code> from a byte array.
  /// </summary>
  /// <param name="data">The byte array to parse.</param>
  /// <returns>The <code>STUNMessage instance</code> or <code>null</code> if unable to parse or data portion not specified.</returns>
  public static STUNMessage parseBytes(byte[] data)
  {
    // use overloaded method to do actual parsing.
    IntegerHolder size = new IntegerHolder(0);
    STUNMessage message = STUNMessage.parseBytes(data, size);
    // The consumed byte count is not returned by this overload. Callers that need it use the
    // two-argument form.
    size.getValue();
    return message;
  }

  /// <summary>
  /// Parse a <code>STUNMessage</code> from a byte array.
  /// </summary>
  /// <param name="data">The byte array to parse.</param>
  /// <param name="consumed">The number of bytes parsed.</param>
  /// <returns>The <code>STUNMessage</code> instance or <code>null</code> if unable to parse or data portion not specified.</returns>
  public static STUNMessage parseBytes(byte[] data, IntegerHolder consumed)
  {
    // check data length.
    if (data == null || ArrayUtil.lengthOf(data) < 20)
    {
      // 20 bytes is the fixed header: 2 type, 2 length, 4 cookie and 12 transaction ID.
      consumed.setValue(0);
      return null;
    }

    // check that the first byte is 0 or 1.
    int firstBit = ByteUtils.unsignedValue(data[0]);
    // The encoding here only ever puts 0 or 1 in byte 0, so anything larger is not a message this
    // class produces.
    if (firstBit > 1)
    {
      consumed.setValue(0);
      return null;
    }

    // determine message type.
    byte[] typeBytes = ByteUtils.copyRange(data, 0, 2);
    // Only the low four bits of byte 1 are read as the method. Bit 0x10 of byte 1 carries the
    // class, so a registered method must stay within 0x1 to 0xF to round-trip through
    // getTypeBytes.
    byte method = (byte)(typeBytes[1] & (byte)0xF);
    byte typeClass = (byte)(typeBytes[0] & (byte)0x1);
    byte typeError = (byte)(typeBytes[1] & (byte)0x10);
    STUNMessageType messageType = STUNMessageType.Request;
    // Class bits: byte 0 bit 0 and byte 1 bit 0x10. 0/0 gives Request, 1/0 SuccessResponse, 1/1
    // ErrorResponse, and 0/1 Indication.
    if (typeClass == (byte)0x1 && typeError == (byte)0x0)
      messageType = STUNMessageType.SuccessResponse;
    else if (typeClass == (byte)0x1 && typeError == (byte)0x10)
      messageType = STUNMessageType.ErrorResponse;
    else if (typeClass == (byte)0x0 && typeError == (byte)0x10)
      messageType = STUNMessageType.Indication;

    // determine message length.
    byte[] lengthBytes = ByteUtils.copyRange(data, 2, 2);
    // Read as a signed short, so a declared length of 0x8000 or more comes out negative and is
    // rejected below.
    short msgLength = ByteUtils.nativeBytesToShort(lengthBytes, 0);
    // From here on, a null result still leaves consumed at 20 plus the declared length. Only the
    // two early exits above reset it to 0.
    consumed.setValue(20 + msgLength);
    if (msgLength < 0 || consumed.getValue() > ArrayUtil.lengthOf(data))
      return null;

    // verify cookie.
    byte[] cookieBytes = ByteUtils.copyRange(data, 4, 4);
    // The comparison covers all four cookie bytes, and any mismatch returns null.
    for (int i = 0; i < ArrayUtil.lengthOf(STUNMessage.getMagicCookie()); i++)
    {
      if (STUNMessage.getMagicCookie()[i] != cookieBytes[i])
        return null;
    }

    // determine transaction id.
    byte[] transactionId = ByteUtils.copyRange(data, 8, 12);

    // create message.
    STUNMessage message = STUNMessage.createMessage(method, messageType, transactionId);
    // An unregistered method yields null. Otherwise the parsed transaction ID is set on the
    // message next, because the request and indication constructors the factories call receive
    // none.
    if (message == null)
      return null;

    // copy transaction id.
    message.setTransactionId(transactionId);

    // parse attributes (stop when there are no more).
    byte[] attrBytes = ByteUtils.copyRange(data, 20, msgLength);
    // Offsets in this loop are relative to the first attribute, byte 20 of data.
    int index = 0;
    for (; ; )
    {
      // peek at attribute length.
      int attrLength = STUNAttribute.getLength(ByteUtils.copyFrom(attrBytes, index));
      // -1 means no further attribute header could be read, which ends the loop normally.
      if (attrLength == -1)
        break;

      // add four for the attribute header.
      attrLength += 4;
      // A negative length that wraps below 4, or an attribute running past the declared length,
      // stops parsing. Attributes parsed so far are kept, and the message is still returned.
      if (attrLength < 4 || index + attrLength > ArrayUtil.lengthOf(attrBytes))
        break;

      // adjust length in the header to account for the padding.
      ByteCollection adjStream = new ByteCollection(ByteUtils.copyRange(data, 0, index + 20));
      int actualLength = index + attrLength;
      while (actualLength % 4 > 0)
        actualLength++;
      byte[] actualLengthBytes = ByteUtils.shortToNativeBytes((short)actualLength);
      adjStream.removeRange(2, 2);
      adjStream.insertRange(2, actualLengthBytes);

      // parse attribute.
      STUNAttribute attr = STUNAttribute.parseBytes(ByteUtils.copyRange(attrBytes, index, attrLength), transactionId, adjStream.toArray());
      // Attributes that fail to parse are dropped. A repeated attribute type replaces the earlier
      // one through setAttribute, so the last occurrence wins.
      if (attr != null)
        message.setAttribute(attr);

      // increment data index and jump ahead.
      index += attrLength;
      // Attributes start on 4-byte boundaries. Example: index 0 and attrLength 9 move the index to
      // 12.
      while (index % 4 > 0)
        index++;
    }

    // return message.
    return message;
  }

  /// <summary>
  /// Registers a message so that it may be recognized when parsing bytes.
  /// </summary>
  /// <param name="messageTypeName">The type name of the message to register.</param>
  /// <param name="encodingMethod">The method used in the message type encoding.</param>
  /// <param name="creationDelegate">The creation delegate called when the message is parsed.</param>
  static void registerMessage(Class messageTypeName, byte encodingMethod, STUNMessageCreationDelegate creationDelegate)
  {
    synchronized (_registeredMessagesLock)
    {
      // Registering the same class again replaces its method and factory.
      MapUtil.ensureMap(_registeredMessages).put(messageTypeName.getName(), new STUNMessageRegistration(encodingMethod, creationDelegate));
    }
  }

  /// <summary>
  /// Unregister a message so that it is no longer recognized when parsing bytes.
  /// </summary>
  /// <param name="messageTypeName">The name of the message to unregister.</param>
  /// <returns>Whether or not the operation was a success.</returns>
  static boolean unregisterMessage(Class messageTypeName)
  {
    synchronized (_registeredMessagesLock)
    {
      // Returns whether an entry for that class name was present and removed.
      return MapUtil.remove(_registeredMessages, messageTypeName.getName());
    }
  }


  /// <summary>
  /// Sets the <code>STUNAlternateServerAttribute</code>.
  /// </summary>
  /// <param name="alternateServer">The <code>STUNAlternateServerAttribute</code>.</param>
  public void setAlternateServer(STUNAlternateServerAttribute alternateServer)
  {
    this.setAttribute(alternateServer);
  }

  /// <summary>
  /// Sets an attribute.
  /// </summary>
  /// <param name="attribute">The attribute.</param>
  <T extends STUNAttribute> void setAttribute(T attribute)
  {
    // remove any attributes of same type.
    for (int i = 0; i < ListAccess.size(this.getAttributeList()); i++)
    {
      Class t = ListAccess.asList(this.getAttributeList()).get(i).getClass();
      // The index is decremented after a removal so that the element shifted into slot i is also
      // checked.
      if (t == null ? t == attribute.getClass() : t.equals(attribute.getClass()))
        ListAccess.removeAt(this.getAttributeList(), i--);
    }

    // add attribute to list.
    this.getAttributeList().add(attribute);
  }

  /// <summary>
  /// Sets the associated <code>STUNAttribute</code> instances with the message.
  /// </summary>
  /// <param name="attributeList">The <code>STUNAttribute[]</code>.</param>
  private void setAttributeList(ArrayList<STUNAttribute> attributeList)
  {
    _attributeList = attributeList;
  }

  /// <summary>
  /// Sets the <code>STUNChannelNumberAttribute</code>.
  /// </summary>
  /// <param name="channelNumber">The <code>STUNChannelNumberAttribute</code>.</param>
  public void setChannelNumber(STUNChannelNumberAttribute channelNumber)
  {
    this.setAttribute(channelNumber);
  }

  /// <summary>
  /// Sets the <code>STUNConnectionIdAttribute</code>.
  /// </summary>
  /// <param name="connectionId">The <code>STUNConnectionIdAttribute</code>.</param>
  public void setConnectionId(STUNConnectionIdAttribute connectionId)
  {
    this.setAttribute(connectionId);
  }

  /// <summary>
  /// Sets the <code>STUNDataAttribute</code>.
  /// </summary>
  /// <param name="data">The <code>STUNDataAttribute</code>.</param>
  public void setData(STUNDataAttribute data)
  {
    this.setAttribute(data);
  }

  /// <summary>
  /// Sets the <code>STUNDontFragmentAttribute</code>.
  /// </summary>
  /// <param name="dontFragment">The <code>STUNDontFragmentAttribute</code>.</param>
  public void setDontFragment(STUNDontFragmentAttribute dontFragment)
  {
    this.setAttribute(dontFragment);
  }

  /// <summary>
  /// Sets the <code>STUNErrorCodeAttribute</code>.
  /// </summary>
  /// <param name="errorCode">The <code>STUNErrorCodeAttribute</code>.</param>
  public void setErrorCode(STUNErrorCodeAttribute errorCode)
  {
    this.setAttribute(errorCode);
  }

  /// <summary>
  /// Sets the <code>STUNEvenPortAttribute</code>.
  /// </summary>
  /// <param name="evenPort">The <code>STUNEvenPortAttribute</code>.</param>
  public void setEvenPort(STUNEvenPortAttribute evenPort)
  {
    this.setAttribute(evenPort);
  }

  /// <summary>
  /// Sets the <code>STUNFingerprintAttribute</code>.
  /// </summary>
  /// <param name="fingerprint">The <code>STUNFingerprintAttribute</code>.</param>
  public void setFingerprint(STUNFingerprintAttribute fingerprint)
  {
    this.setAttribute(fingerprint);
  }

  /// <summary>
  /// Sets the <code>STUNIceControlledAttribute</code>.
  /// </summary>
  /// <param name="iceControlled">The <code>STUNIceControlledAttribute</code>.</param>
  public void setIceControlled(STUNIceControlledAttribute iceControlled)
  {
    this.setAttribute(iceControlled);
  }

  /// <summary>
  /// Sets the <code>STUNIceControllingAttribute</code>.
  /// </summary>
  /// <param name="iceControlling">The <code>STUNIceControllingAttribute</code>.</param>
  public void setIceControlling(STUNIceControllingAttribute iceControlling)
  {
    this.setAttribute(iceControlling);
  }

  /// <summary>
  /// Sets the <code>STUNLifetimeAttribute</code>.
  /// </summary>
  /// <param name="lifetime">The <code>STUNLifetimeAttribute</code>.</param>
  public void setLifetime(STUNLifetimeAttribute lifetime)
  {
    this.setAttribute(lifetime);
  }

  /// <summary>
  /// Sets the magic cookie that identifies STUN messages.
  /// </summary>
  private static void setMagicCookie(byte[] magicCookie)
  {
    _magicCookie = magicCookie;
  }

  /// <summary>
  /// Sets the <code>STUNMappedAddressAttribute</code>.
  /// </summary>
  /// <param name="mappedAddress">The <code>STUNMappedAddressAttribute</code>.</param>
  public void setMappedAddress(STUNMappedAddressAttribute mappedAddress)
  {
    this.setAttribute(mappedAddress);
  }

  /// <summary>
  /// Sets the <code>STUNMessageIntegrityAttribute</code>.
  /// </summary>
  /// <param name="messageIntegrity">The <code>STUNMessageIntegrityAttribute</code>.</param>
  public void setMessageIntegrity(STUNMessageIntegrityAttribute messageIntegrity)
  {
    this.setAttribute(messageIntegrity);
  }

  /// <summary>
  /// Sets the <code>STUNMesseageType</code>.
  /// </summary>
  /// <param name="messageType">The <code>STUNMessageType</code>.</param>
  private void setMessageType(STUNMessageType messageType)
  {
    _messageType = messageType;
  }

  /// <summary>
  /// Sets the <code>STUNNonceAttribute</code>.
  /// </summary>
  /// <param name="nonce">The <code>STUNNonceAttribute</code>.</param>
  public void setNonce(STUNNonceAttribute nonce)
  {
    this.setAttribute(nonce);
  }

  /// <summary>
  /// Sets the <code>STUNPriorityAttribute</code>.
  /// </summary>
  /// <param name="priority">The <code>STUNPriorityAttribute</code>.</param>
  public void setPriority(STUNPriorityAttribute priority)
  {
    this.setAttribute(priority);
  }

  /// <summary>
  /// Sets the <code>STUNRealmAttribute</code>.
  /// </summary>
  /// <param name="realm">The <code>STUNRealmAttribute</code>.</param>
  public void setRealm(STUNRealmAttribute realm)
  {
    this.setAttribute(realm);
  }

  /// <summary>
  /// Sets the <code>STUNRequestedTransportAttribute</code>.
  /// </summary>
  /// <param name="requestedTransport">The <code>STUNRequestedTransportAttribute</code>.</param>
  public void setRequestedTransport(STUNRequestedTransportAttribute requestedTransport)
  {
    this.setAttribute(requestedTransport);
  }

  /// <summary>
  /// Sets the <code>STUNReservationTokenAttribute</code>.
  /// </summary>
  /// <param name="reservationToken">The <code>STUNReservationTokenAttribute</code>.</param>
  public void setReservationToken(STUNReservationTokenAttribute reservationToken)
  {
    this.setAttribute(reservationToken);
  }

  /// <summary>
  /// Sets the <code>STUNSoftwareAttribute</code>.
  /// </summary>
  /// <param name="software">The <code>STUNSoftwareAttribute</code>.</param>
  public void setSoftware(STUNSoftwareAttribute software)
  {
    this.setAttribute(software);
  }

  /// <summary>
  /// Sets the transaction ID.
  /// </summary>
  /// <param name="transactionId">The transaction ID.</param>
  private void setTransactionId(byte[] transactionId)
  {
    _transactionId = transactionId;
  }

  /// <summary>
  /// Sets the <code>STUNUnknownAttributesAttribute</code>.
  /// </summary>
  /// <param name="unknownAttributes">The <code>STUNUnknownAttributesAttribute</code>.</param>
  public void setUnknownAttributes(STUNUnknownAttributesAttribute unknownAttributes)
  {
    this.setAttribute(unknownAttributes);
  }

  /// <summary>
  /// Sets the <code>STUNUseCandidateAttribute</code>.
  /// </summary>
  /// <param name="useCandidate">The <code>STUNUseCandidateAttribute</code>.</param>
  public void setUseCandidate(STUNUseCandidateAttribute useCandidate)
  {
    this.setAttribute(useCandidate);
  }

  /// <summary>
  /// Sets the <code>STUNUsernameAttribute</code>.
  /// </summary>
  /// <param name="username">The <code>STUNUsernameAttribute</code>.</param>
  public void setUsername(STUNUsernameAttribute username)
  {
    this.setAttribute(username);
  }

  /// <summary>
  /// Sets the <code>STUNXorMappedAddressAttribute</code>.
  /// </summary>
  /// <param name="xorMappedAddress">The <code>STUNXorMappedAddressAttribute</code>.</param>
  public void setXorMappedAddress(STUNXorMappedAddressAttribute xorMappedAddress)
  {
    this.setAttribute(xorMappedAddress);
  }

  /// <summary>
  /// Sets the <code>STUNXorPeerAddressAttribute</code>.
  /// </summary>
  /// <param name="xorPeerAddress">The <code>STUNXorPeerAddressAttribute</code>.</param>
  public void setXorPeerAddress(STUNXorPeerAddressAttribute xorPeerAddress)
  {
    this.setAttribute(xorPeerAddress);
  }

  /// <summary>
  /// Sets the <code>STUNXorRelayedAddressAttribute</code>.
  /// </summary>
  /// <param name="xorRelayedAddress">The <code>STUNXorRelayedAddressAttribute</code>.</param>
  public void setXorRelayedAddress(STUNXorRelayedAddressAttribute xorRelayedAddress)
  {
    this.setAttribute(xorRelayedAddress);
  }

  // throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Always throws and never returns. Call sites write "throw rethrow(...)" so the compiler
    // treats the statement as ending the method.
    throw (T)thrown;
  }

  static
  {
    // Must run before the registrations and before any parse or getBytes call, since both read the
    // cookie.
    STUNMessage.setMagicCookie(new byte[] { (byte)0x21, (byte)0x12, (byte)0xA4, (byte)0x42 });
    // Each class gets a distinct method in 0x1 to 0xF, matching the four-bit mask in parseBytes.
    // The factory builds the concrete request, response or indication.
    STUNMessage.registerMessage(BindingMessage.class, (byte)0x1, new BindingMessageCreator());
    STUNMessage.registerMessage(AllocateMessage.class, (byte)0x3, new StunAllocateMessageDelegate());
    STUNMessage.registerMessage(StunMessageHolder.class, (byte)0x4, new RefreshMessageCreator());
    STUNMessage.registerMessage(StunMessageCarrier.class, (byte)0x6, new SendMessageCreator());
    STUNMessage.registerMessage(StunDataMessage.class, (byte)0x7, new DataMessageCreator());
    STUNMessage.registerMessage(StunMessageWrapper.class, (byte)0x8, new CreatePermissionMessageCreator());
    STUNMessage.registerMessage(StunMessage.class, (byte)0x9, new ChannelBindMessageCreator());
    STUNMessage.registerMessage(BaseStunMessage.class, (byte)0xA, new ConnectMessageCreator());
    STUNMessage.registerMessage(StunMessageBase.class, (byte)0xB, new ConnectionBindMessageCreator());
    STUNMessage.registerMessage(ConnectionAttemptMessage.class, (byte)0xC, new ConnectionAttemptMessageCreator());
  }
}
