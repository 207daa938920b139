package fm.icelink;

/// <summary>
/// STUN error 300 (Try Alternate). It carries the ALTERNATE-SERVER the client should use instead.
/// </summary>
public class STUNTryAlternateException extends STUNException
{
  private STUNAlternateServerAttribute _alternateServer;

  public STUNTryAlternateException(STUNAlternateServerAttribute alternateServer)
  {
    super("Try Alternate");
    _alternateServer = alternateServer;
  }

  /// <summary>
  /// Gets the ALTERNATE-SERVER of the error response, or <code>null</code> if it had none.
  /// </summary>
  public STUNAlternateServerAttribute getAlternateServer()
  {
    return _alternateServer;
  }
}
