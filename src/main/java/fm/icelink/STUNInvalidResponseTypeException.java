package fm.icelink;

/// <summary>
/// A response that does not fit its request. No STUN error code stands for it.
/// </summary>
public class STUNInvalidResponseTypeException extends STUNException
{
  public STUNInvalidResponseTypeException(String message)
  {
    super(message);
  }
}
