package fm.icelink;

import app.core.StringParser;

/**
 * One entry of a remote-candidates attribute (RFC 5245, section 15.2):
 * "&lt;component-ID&gt; &lt;connection-address&gt; &lt;port&gt;".
 */
public class SDPRemoteCandidate
{
    public static SDPRemoteCandidate parse(String s) throws Exception {
        String[] parts = s.trim().split("\\s+");
        if (parts.length != 3) {
            throw new Exception("Invalid remote candidate.");
        }
        return new SDPRemoteCandidate(StringParser.parseInt(parts[0]), parts[1], StringParser.parseInt(parts[2]));
    }

    private int _componentId;
    private String _connectionAddress;
    private int _port;

    @Override
    public String toString() {
        return _componentId + " " + _connectionAddress + " " + _port;
    }

    private SDPRemoteCandidate(int componentId, String connectionAddress, int port) {
        this._componentId = componentId;
        this._connectionAddress = connectionAddress;
        this._port = port;
    }
}
