package fm.icelink;

/**
 * The answer of a relay-authenticate handler: either the user's password, from which the server
 * builds the long-term key, or the long-term key bytes themselves. A null result fails the request.
 */
public class RelayAuthenticateResult
{
    private String _password;
    private byte[] _longTermKeyBytes;

    public String getPassword()
    {
        return _password;
    }

    public byte[] getLongTermKeyBytes()
    {
        return _longTermKeyBytes;
    }

    /**
     * @param password The user's password.
     */
    public RelayAuthenticateResult(String password)
    {
        _password = password;
    }

    /**
     * @param longTermKeyBytes The long-term key, used when no password is given.
     */
    public RelayAuthenticateResult(byte[] longTermKeyBytes)
    {
        _longTermKeyBytes = longTermKeyBytes;
    }
}
