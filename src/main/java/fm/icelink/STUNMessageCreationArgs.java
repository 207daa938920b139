package fm.icelink;

/// <summary>
/// Contains arguments for a <code>STUNMessageCreationDelegate</code>.
/// </summary>
public class STUNMessageCreationArgs
{
  private STUNMessageType _messageType;
  private byte[] _transactionId;

  /// <summary>
  /// Gets the message type.
  /// </summary>
  public STUNMessageType getMessageType()
  {
    return _messageType;
  }

  /// <summary>
  /// Gets the transaction ID.
  /// </summary>
  public byte[] getTransactionId()
  {
    return _transactionId;
  }

  /// <summary>
  /// Sets the message type.
  /// </summary>

  private void setMessageType(STUNMessageType value)

  {
    _messageType = value;
  }

  /// <summary>
  /// Sets the transaction ID.
  /// </summary>

  private void setTransactionId(byte[] value)
  {
    _transactionId = value;
  }

  /// <summary>
  /// Initializes a new <code>STUNMessageCreationArgs</code>.
  /// </summary>
  /// <param name="messageType">The message type.</param>
  /// <param name="transactionId">The message transaction ID.</param>
  public STUNMessageCreationArgs(
    STUNMessageType messageType,
    byte[] transactionId)
  {

    // Both values are set only here, since the setters are private.
    this.setMessageType(messageType);
    this.setTransactionId(transactionId);
  }

}
