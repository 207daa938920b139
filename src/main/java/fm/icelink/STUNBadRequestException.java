package fm.icelink;

/// <summary>
/// STUN error 400 (Bad Request).
/// </summary>
public class STUNBadRequestException extends STUNException
{
  public STUNBadRequestException()
  {
    super("Bad Request");
  }
}
