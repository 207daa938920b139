package fm.icelink;

/// <summary>
/// STUN error 437 (Allocation Mismatch).
/// </summary>
public class STUNAllocationMismatchException extends STUNException
{
  public STUNAllocationMismatchException()
  {
    super("Allocation Mismatch");
  }
}
