package fm.icelink;

/// <summary>
/// STUN error 446 (Connection Already Exists).
/// </summary>
public class STUNConnectionAlreadyExistsException extends STUNException
{
  public STUNConnectionAlreadyExistsException()
  {
    super("Connection Already Exists");
  }
}
