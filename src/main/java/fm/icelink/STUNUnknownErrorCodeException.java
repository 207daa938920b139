package fm.icelink;

/// <summary>
/// An error response whose code has no registered exception. It keeps the code.
/// </summary>
public class STUNUnknownErrorCodeException extends STUNException
{
  private int _errorCode;

  public STUNUnknownErrorCodeException(String message, int errorCode)
  {
    super(message);
    _errorCode = errorCode;
  }

  /// <summary>
  /// Gets the error code of the response.
  /// </summary>
  public int getErrorCode()
  {
    return _errorCode;
  }
}
