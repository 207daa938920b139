package fm.icelink;

/// <summary>
/// Represents a delegate used when creating a new <code>STUNException</code> for an error code.
/// </summary>
public class STUNExceptionCreationDelegate
{
  /// <summary>
  /// Creates an instance of a <code>STUNException</code>.
  /// </summary>
  /// <param name="args">The creation arguments.</param>
  /// <returns>The <code>STUNException</code>, or <code>null</code> if none was created.</returns>
  public STUNException invoke(STUNExceptionCreationArgs args)
  {
    return null;
  }
}
