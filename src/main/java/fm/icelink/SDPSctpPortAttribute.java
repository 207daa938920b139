package fm.icelink;

import app.core.IntegerFormatter;
import app.core.StringParser;

/**
 * An SCTP port attribute (RFC 8841): "sctp-port:&lt;port&gt;".
 */
public class SDPSctpPortAttribute extends SDPAttribute
{
    public static SDPSctpPortAttribute fromValue(String value) {
        SDPSctpPortAttribute sctpPortAttribute = new SDPSctpPortAttribute();
        sctpPortAttribute.setPort(StringParser.parseInt(value.trim()));
        return sctpPortAttribute;
    }

    private int _port;
    public int getPort() {
        return _port;
    }

    @Override
    protected String getValue() {
        return IntegerFormatter.integerToString(Integer.valueOf(getPort()));
    }

    private SDPSctpPortAttribute() {
        super();
    }

    public SDPSctpPortAttribute(int port) {
        super();
        this.setPort(port);
    }

    private void setPort(int port) {
        this._port = port;
    }
}
