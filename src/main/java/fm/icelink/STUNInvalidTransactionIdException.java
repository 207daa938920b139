package fm.icelink;

/// <summary>
/// A response that does not fit its request. No STUN error code stands for it.
/// </summary>
public class STUNInvalidTransactionIdException extends STUNException
{
  public STUNInvalidTransactionIdException(String message)
  {
    super(message);
  }
}
