package fm.icelink;

/// <summary>
/// Contains arguments for a <code>STUNAttributeCreationDelegate</code>.
/// </summary>
public class STUNAttributeCreationArgs
{
  private byte[] _valueBytes;
  private byte[] _transactionId;
  private byte[] _messageBytes;

  /// <summary>
  /// Gets the attribute value, without the type, length and padding.
  /// </summary>
  public byte[] getValueBytes()
  {
    return _valueBytes;
  }

  /// <summary>
  /// Gets the transaction ID of the message that carries the attribute.
  /// </summary>
  public byte[] getTransactionId()
  {
    return _transactionId;
  }

  /// <summary>
  /// Gets the message bytes that precede the attribute, with the header length counting up to
  /// the end of the attribute.
  /// </summary>
  public byte[] getMessageBytes()
  {
    return _messageBytes;
  }

  /// <summary>
  /// Initializes a new <code>STUNAttributeCreationArgs</code>.
  /// </summary>
  public STUNAttributeCreationArgs(byte[] valueBytes, byte[] transactionId, byte[] messageBytes)
  {
    _valueBytes = valueBytes;
    _transactionId = transactionId;
    _messageBytes = messageBytes;
  }
}
