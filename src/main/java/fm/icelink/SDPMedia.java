package fm.icelink;

import app.core.StringParser;

/**
 * The media line of RFC 4566: "m=&lt;media&gt; &lt;port&gt;[/&lt;number of ports&gt;]
 * &lt;proto&gt; &lt;fmt&gt; ...".
 */
public class SDPMedia
{
    public static SDPMedia parse(String s) throws Exception {
        String text = s.startsWith("m=") ? s.substring(2) : s;
        String[] parts = text.trim().split("\\s+", 4);
        if (parts.length < 3) {
            throw new Exception("Invalid media line.");
        }

        SDPMedia media = new SDPMedia();
        media.setMediaType(parts[0]);
        String port = parts[1];
        int slashIndex = port.indexOf('/');
        if (slashIndex >= 0) {
            media._numberOfPorts = StringParser.parseInt(port.substring(slashIndex + 1));
            port = port.substring(0, slashIndex);
        }
        media.setTransportPort(StringParser.parseInt(port));
        media.setTransportProtocol(parts[2]);
        media.setFormatDescription(parts.length > 3 ? parts[3] : "");
        return media;
    }

    private String _mediaType;
    public String getMediaType() {
        return _mediaType;
    }

    private int _transportPort;
    public int getTransportPort() {
        return _transportPort;
    }
    public void setTransportPort(int value) {
        _transportPort = value;
    }

    // Set only when the line gave a port count ("m=audio 49170/2 ...").
    private int _numberOfPorts = -1;

    private String _transportProtocol;
    public String getTransportProtocol() {
        return _transportProtocol;
    }

    private String _formatDescription;
    public String getFormatDescription() {
        return _formatDescription;
    }
    protected void setFormatDescription(String value) {
        _formatDescription = value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("m=").append(getMediaType()).append(' ').append(getTransportPort());
        if (_numberOfPorts >= 0) {
            sb.append('/').append(_numberOfPorts);
        }
        sb.append(' ').append(getTransportProtocol());
        sb.append(' ').append(getFormatDescription());
        return sb.toString();
    }

    private SDPMedia() {
    }

    /**
     * Creates a media line whose format description the subclass sets.
     */
    protected SDPMedia(String mediaType, int transportPort, String transportProtocol) throws Exception {
        if (mediaType == null) {
            throw new Exception("mediaType cannot be null.");
        }
        if (transportProtocol == null) {
            throw new Exception("transportProtocol cannot be null.");
        }

        this.setMediaType(mediaType);
        this.setTransportPort(transportPort);
        this.setTransportProtocol(transportProtocol);
    }

    public SDPMedia(String mediaType, int transportPort, String transportProtocol, String formatDescription) throws Exception {
        this(mediaType, transportPort, transportProtocol);

        if (formatDescription == null) {
            throw new Exception("formatDescription cannot be null.");
        }

        this.setFormatDescription(formatDescription);
    }

    private void setMediaType(String value) {
        _mediaType = value;
    }

    private void setTransportProtocol(String value) {
        _transportProtocol = value;
    }
}
