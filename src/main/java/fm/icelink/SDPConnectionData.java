package fm.icelink;

import app.core.SdpNetType;

/**
 * The connection data line of RFC 4566: "c=&lt;nettype&gt; &lt;addrtype&gt; &lt;connection-address&gt;".
 */
public class SDPConnectionData
{
    public static SDPConnectionData parse(String s) throws Exception {
        String text = s.startsWith("c=") ? s.substring(2) : s;
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 3) {
            throw new Exception("Invalid connection data.");
        }

        SDPConnectionData connectionData = new SDPConnectionData();
        connectionData.setNetworkType(parts[0]);
        connectionData.setAddressType(parts[1]);
        connectionData.setConnectionAddress(parts[2]);
        return connectionData;
    }

    /**
     * Gets the address type of an address: "IP6" when it holds a colon, otherwise "IP4".
     */
    static String getAddressTypeFor(String address) {
        return (address != null && address.indexOf(':') >= 0) ? "IP6" : "IP4";
    }

    private String _networkType;
    private String _addressType;

    private String _connectionAddress;

    /**
     * Points the connection data at another address.
     */
    public void update(String connectionAddress) {
        this.setNetworkType(SdpNetType.getNetworkType());
        this.setAddressType(getAddressTypeFor(connectionAddress));
        this.setConnectionAddress(connectionAddress);
    }

    @Override
    public String toString() {
        return "c=" + _networkType + " " + _addressType + " " + _connectionAddress;
    }

    private SDPConnectionData() {
    }

    public SDPConnectionData(String connectionAddress) {
        this.update(connectionAddress);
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
