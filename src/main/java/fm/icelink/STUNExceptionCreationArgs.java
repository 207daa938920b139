package fm.icelink;

/// <summary>
/// Contains arguments for a <code>STUNExceptionCreationDelegate</code>.
/// </summary>
public class STUNExceptionCreationArgs
{
  private STUNMessage _response;

  /// <summary>
  /// Gets the error response the exception is created for.
  /// </summary>
  public STUNMessage getResponse()
  {
    return _response;
  }

  /// <summary>
  /// Initializes a new <code>STUNExceptionCreationArgs</code>.
  /// </summary>
  /// <param name="response">The error response.</param>
  public STUNExceptionCreationArgs(STUNMessage response)
  {
    _response = response;
  }
}
