package fm.icelink;

/// <summary>
/// STUN error 487 (Role Conflict).
/// </summary>
public class STUNRoleConflictException extends STUNException
{
  public STUNRoleConflictException()
  {
    super("Role Conflict");
  }
}
