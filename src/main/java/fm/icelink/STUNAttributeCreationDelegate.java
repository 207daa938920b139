package fm.icelink;

/// <summary>
/// Represents a delegate used when creating a new <code>STUNAttribute</code>.
/// </summary>
public class STUNAttributeCreationDelegate
{
  /// <summary>
  /// Creates an instance of a <code>STUNAttribute</code>.
  /// </summary>
  /// <param name="args">The creation arguments.</param>
  /// <returns>The <code>STUNAttribute</code>, or <code>null</code> if none was created.</returns>
  public STUNAttribute invoke(STUNAttributeCreationArgs args)
  {
    // The base factory creates nothing. A null result drops the attribute when parsing.
    return null;
  }
}
