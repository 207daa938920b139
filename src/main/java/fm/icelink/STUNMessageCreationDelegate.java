package fm.icelink;

/// <summary>
/// Represents a delegate used when creating a new <code>STUNMessage</code>.
/// </summary>
public class STUNMessageCreationDelegate
{
  /// <summary>
  /// Creates an instance of a <code>STUNMessage</code>.
  /// </summary>
  /// <param name="args">The creation arguments.</param>
  /// <returns>The <code>STUNMessage</code>.</returns>
  public STUNMessage createMessage(STUNMessageCreationArgs args)
  {
    // The base factory creates nothing. A null result makes parseBytes return null, so registered
    // factories override this.
    return null;
  }

  /// <summary>
  /// Initializes a new <code>STUNMessageCreationDelegate</code>.
  /// </summary>
  public STUNMessageCreationDelegate()
  {
  }

}
