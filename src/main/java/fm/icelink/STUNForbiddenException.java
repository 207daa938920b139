package fm.icelink;

/// <summary>
/// STUN error 403 (Forbidden).
/// </summary>
public class STUNForbiddenException extends STUNException
{
  public STUNForbiddenException()
  {
    super("Forbidden");
  }
}
