package fm.icelink;

/// <summary>
/// STUN error 500 (Server Error).
/// </summary>
public class STUNServerErrorException extends STUNException
{
  public STUNServerErrorException()
  {
    super("Server Error");
  }
}
