package fm.icelink;

/// <summary>
/// STUN error 486 (Allocation Quota Reached).
/// </summary>
public class STUNAllocationQuotaReachedException extends STUNException
{
  public STUNAllocationQuotaReachedException()
  {
    super("Allocation Quota Reached");
  }
}
