package fm.icelink;

import java.util.Random;

import app.core.SdpNetType;
import app.core.StringParser;

/**
 * The origin line of RFC 4566: "o=&lt;username&gt; &lt;sess-id&gt; &lt;sess-version&gt;
 * &lt;nettype&gt; &lt;addrtype&gt; &lt;unicast-address&gt;".
 */
public class SDPOrigin
{
    private static final Random __random = new Random();

    public static SDPOrigin parse(String s) throws Exception {
        String text = s.startsWith("o=") ? s.substring(2) : s;
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 6) {
            throw new Exception("Invalid origin.");
        }

        SDPOrigin origin = new SDPOrigin();
        origin._username = parts[0];
        origin._sessionId = StringParser.parseLong(parts[1]);
        origin._sessionVersion = StringParser.parseLong(parts[2]);
        origin._networkType = parts[3];
        origin._addressType = parts[4];
        origin._unicastAddress = parts[5];
        return origin;
    }

    private String _username;
    private long _sessionId;
    private long _sessionVersion;
    private String _networkType;
    private String _addressType;
    private String _unicastAddress;

    @Override
    public String toString() {
        return "o=" + _username + " " + _sessionId + " " + _sessionVersion + " " + _networkType + " " + _addressType + " " + _unicastAddress;
    }

    private SDPOrigin() {
    }

    /**
     * Creates an origin with no username ("-"), a random session id and session version 0.
     */
    public SDPOrigin(String unicastAddress) {
        this._username = "-";
        // A positive 62-bit number, as RFC 4566 suggests for a unique session id.
        this._sessionId = __random.nextLong() >>> 2;
        this._sessionVersion = 0;
        this._networkType = SdpNetType.getNetworkType();
        this._addressType = SDPConnectionData.getAddressTypeFor(unicastAddress);
        this._unicastAddress = unicastAddress;
    }
}
