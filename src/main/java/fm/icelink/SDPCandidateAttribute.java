package fm.icelink;

import app.core.StringParser;

/**
 * An ICE candidate attribute (RFC 5245, section 15.1):
 * "candidate:&lt;foundation&gt; &lt;component-id&gt; &lt;transport&gt; &lt;priority&gt;
 * &lt;connection-address&gt; &lt;port&gt; typ &lt;cand-type&gt; [raddr &lt;addr&gt;]
 * [rport &lt;port&gt;] *(&lt;extension-name&gt; &lt;extension-value&gt;)".
 */
public class SDPCandidateAttribute extends SDPAttribute
{
    public static SDPCandidateAttribute fromValue(String value) throws Exception {
        String[] parts = value.trim().split("\\s+");
        if (parts.length < 8 || !"typ".equals(parts[6])) {
            throw new Exception("Invalid candidate attribute.");
        }

        SDPCandidateAttribute candidateAttribute = new SDPCandidateAttribute();
        candidateAttribute.setFoundation(parts[0]);
        candidateAttribute.setComponentId(StringParser.parseInt(parts[1]));
        candidateAttribute.setProtocol(parts[2]);
        candidateAttribute.setPriority(StringParser.parseLong(parts[3]));
        candidateAttribute.setConnectionAddress(parts[4]);
        candidateAttribute.setPort(StringParser.parseInt(parts[5]));
        candidateAttribute.setCandidateType(parts[7]);

        // raddr and rport may come in either order; anything else is kept as an extension.
        StringBuilder extensions = new StringBuilder();
        for (int i = 8; i + 1 < parts.length; i += 2) {
            if ("raddr".equals(parts[i])) {
                candidateAttribute.setRelatedAddress(parts[i + 1]);
            } else if ("rport".equals(parts[i])) {
                candidateAttribute.setRelatedPort(StringParser.parseInt(parts[i + 1]));
            } else {
                extensions.append(' ').append(parts[i]).append(' ').append(parts[i + 1]);
            }
        }
        candidateAttribute._extensions = extensions.toString();

        return candidateAttribute;
    }

    private String _foundation;

    private int _componentId;
    public int getComponentId() {
        return _componentId;
    }

    private String _protocol;
    public String getProtocol() {
        return _protocol;
    }

    private long _priority;
    public long getPriority() {
        return _priority;
    }

    private String _connectionAddress;
    public String getConnectionAddress() {
        return _connectionAddress;
    }

    private int _port;
    public int getPort() {
        return _port;
    }

    private String _candidateType;
    public String getCandidateType() {
        return _candidateType;
    }

    private String _relatedAddress;
    public String getRelatedAddress() {
        return _relatedAddress;
    }

    private int _relatedPort;
    public int getRelatedPort() {
        return _relatedPort;
    }

    // Extension name/value pairs as read, each led by a space.
    private String _extensions = "";

    @Override
    protected String getValue() {
        StringBuilder sb = new StringBuilder();
        sb.append(_foundation).append(' ');
        sb.append(getComponentId()).append(' ');
        sb.append(getProtocol()).append(' ');
        sb.append(getPriority()).append(' ');
        sb.append(getConnectionAddress()).append(' ');
        sb.append(getPort());
        sb.append(" typ ").append(getCandidateType());
        // Host candidates have no related address.
        if (getRelatedAddress() != null) {
            sb.append(" raddr ").append(getRelatedAddress());
            sb.append(" rport ").append(getRelatedPort());
        }
        sb.append(_extensions);
        return sb.toString();
    }

    private SDPCandidateAttribute() {
        super();
    }

    /**
     * Creates a UDP candidate attribute.
     */
    public SDPCandidateAttribute(String foundation, int componentId, long priority, String connectionAddress, int port, String candidateType, String relatedAddress, int relatedPort) {
        super();
        this.setFoundation(foundation);
        this.setComponentId(componentId);
        this.setProtocol("udp");
        this.setPriority(priority);
        this.setConnectionAddress(connectionAddress);
        this.setPort(port);
        this.setCandidateType(candidateType);
        this.setRelatedAddress(relatedAddress);
        this.setRelatedPort(relatedPort);
    }

    private void setFoundation(String foundation) {
        this._foundation = foundation;
    }

    private void setComponentId(int componentId) {
        this._componentId = componentId;
    }

    private void setProtocol(String protocol) {
        this._protocol = protocol;
    }

    private void setPriority(long priority) {
        this._priority = priority;
    }

    private void setConnectionAddress(String connectionAddress) {
        this._connectionAddress = connectionAddress;
    }

    private void setPort(int port) {
        this._port = port;
    }

    private void setCandidateType(String candidateType) {
        this._candidateType = candidateType;
    }

    private void setRelatedAddress(String relatedAddress) {
        this._relatedAddress = relatedAddress;
    }

    private void setRelatedPort(int relatedPort) {
        this._relatedPort = relatedPort;
    }
}
