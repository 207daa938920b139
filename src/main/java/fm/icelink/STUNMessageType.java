package fm.icelink;

/// <summary>
/// The class of a STUN message, carried in the two class bits of the message type.
/// </summary>
public enum STUNMessageType
{
  Request,
  Indication,
  SuccessResponse,
  ErrorResponse
}
