package fm.icelink;

/**
 * The relay request the server asks its relay-authenticate handler to authenticate.
 */
public enum RelayOperation
{
    Allocate,
    CreatePermission,
    Refresh
}
