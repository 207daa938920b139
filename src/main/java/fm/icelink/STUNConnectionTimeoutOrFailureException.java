package fm.icelink;

/// <summary>
/// STUN error 447 (Connection Timeout or Failure).
/// </summary>
public class STUNConnectionTimeoutOrFailureException extends STUNException
{
  public STUNConnectionTimeoutOrFailureException()
  {
    super("Connection Timeout or Failure");
  }
}
