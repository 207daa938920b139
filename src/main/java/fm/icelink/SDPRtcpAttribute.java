package fm.icelink;

import app.core.SdpNetType;
import app.core.StringParser;

/**
 * An RTCP port attribute (RFC 3605): "rtcp:&lt;port&gt; [&lt;nettype&gt; &lt;addrtype&gt;
 * &lt;connection-address&gt;]".
 */
public class SDPRtcpAttribute extends SDPAttribute
{
    public static SDPRtcpAttribute fromValue(String value) throws Exception {
        String[] parts = value.trim().split("\\s+");
        if (parts.length != 1 && parts.length != 4) {
            throw new Exception("Invalid rtcp attribute.");
        }

        SDPRtcpAttribute rtcpAttribute = new SDPRtcpAttribute();
        rtcpAttribute.setPort(StringParser.parseInt(parts[0]));
        if (parts.length == 4) {
            rtcpAttribute.setNetworkType(parts[1]);
            rtcpAttribute.setAddressType(parts[2]);
            rtcpAttribute.setConnectionAddress(parts[3]);
        }
        return rtcpAttribute;
    }

    private int _port;

    private String _networkType;

    private String _addressType;

    private String _connectionAddress;

    /**
     * Points the attribute at another port and address, as when candidates are gathered.
     */
    public void update(int port, String connectionAddress) {
        this.setPort(port);
        this.setNetworkType(SdpNetType.getNetworkType());
        this.setAddressType(SDPConnectionData.getAddressTypeFor(connectionAddress));
        this.setConnectionAddress(connectionAddress);
    }

    @Override
    protected String getValue() {
        if (_connectionAddress == null) {
            return String.valueOf(_port);
        }
        return _port + " " + _networkType + " " + _addressType + " " + _connectionAddress;
    }

    private SDPRtcpAttribute() {
        super();
    }

    public SDPRtcpAttribute(int port, String connectionAddress) {
        super();
        this.update(port, connectionAddress);
    }

    private void setPort(int port) {
        this._port = port;
    }

    private void setNetworkType(String networkType) {
        this._networkType = networkType;
    }

    private void setAddressType(String addressType) {
        this._addressType = addressType;
    }

    private void setConnectionAddress(String connectionAddress) {
        this._connectionAddress = connectionAddress;
    }
}
