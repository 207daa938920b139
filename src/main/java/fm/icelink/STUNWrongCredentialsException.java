package fm.icelink;

/// <summary>
/// STUN error 441 (Wrong Credentials).
/// </summary>
public class STUNWrongCredentialsException extends STUNException
{
  public STUNWrongCredentialsException()
  {
    super("Wrong Credentials");
  }
}
