package fm.icelink;

/// <summary>
/// STUN error 442 (Unsupported Transport Protocol).
/// </summary>
public class STUNUnsupportedTransportProtocolException extends STUNException
{
  public STUNUnsupportedTransportProtocolException()
  {
    super("Unsupported Transport Protocol");
  }
}
