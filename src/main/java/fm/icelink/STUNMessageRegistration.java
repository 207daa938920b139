package fm.icelink;

/// <summary>
/// A registered message method and the delegate that creates its messages.
/// </summary>
class STUNMessageRegistration
{
  private byte _method;
  private STUNMessageCreationDelegate _creationDelegate;

  /// <summary>
  /// Initializes a new <code>STUNMessageRegistration</code>.
  /// </summary>
  /// <param name="method">The method used in the message type encoding.</param>
  /// <param name="creationDelegate">The creation delegate.</param>
  public STUNMessageRegistration(byte method, STUNMessageCreationDelegate creationDelegate)
  {
    _method = method;
    _creationDelegate = creationDelegate;
  }

  /// <summary>
  /// Gets the method used in the message type encoding.
  /// </summary>
  public byte getMethod()
  {
    return _method;
  }

  /// <summary>
  /// Gets the creation delegate.
  /// </summary>
  public STUNMessageCreationDelegate getCreationDelegate()
  {
    return _creationDelegate;
  }
}
