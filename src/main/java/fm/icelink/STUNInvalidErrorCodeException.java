package fm.icelink;

/// <summary>
/// A response that does not fit its request. No STUN error code stands for it.
/// </summary>
public class STUNInvalidErrorCodeException extends STUNException
{
  public STUNInvalidErrorCodeException(String message)
  {
    super(message);
  }
}
