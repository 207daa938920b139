package fm.icelink;

/// <summary>
/// STUN error 401 (Unauthorized). A received one carries the server's NONCE and REALM, which the client
/// sends back when it retries.
/// </summary>
public class STUNUnauthorizedException extends STUNException
{
  private STUNNonceAttribute _nonce;
  private STUNRealmAttribute _realm;

  public STUNUnauthorizedException()
  {
    this(null, null);
  }

  public STUNUnauthorizedException(STUNNonceAttribute nonce, STUNRealmAttribute realm)
  {
    super("Unauthorized");
    _nonce = nonce;
    _realm = realm;
  }

  /// <summary>
  /// Gets the NONCE of the error response, or <code>null</code> if it had none.
  /// </summary>
  public STUNNonceAttribute getNonce()
  {
    return _nonce;
  }

  /// <summary>
  /// Gets the REALM of the error response, or <code>null</code> if it had none.
  /// </summary>
  public STUNRealmAttribute getRealm()
  {
    return _realm;
  }
}
