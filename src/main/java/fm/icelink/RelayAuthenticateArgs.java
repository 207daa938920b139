package fm.icelink;

/**
 * Arguments for the server's relay-authenticate handler: the USERNAME and REALM of the request
 * and the relay operation asked for.
 */
public class RelayAuthenticateArgs
{
    private String _username;
    private String _realm;
    private RelayOperation _operation;

    public String getUsername()
    {
        return _username;
    }

    public String getRealm()
    {
        return _realm;
    }

    public RelayOperation getOperation()
    {
        return _operation;
    }

    RelayAuthenticateArgs(String username, String realm, RelayOperation operation)
    {
        _username = username;
        _realm = realm;
        _operation = operation;
    }
}
