package fm.icelink;

import java.util.ArrayList;

/**
 * One media section of an SDP message (RFC 4566): the m= line and the i=, c=, b=, k= and a=
 * lines that follow it.
 */
public class SDPMediaDescription
{
    private SDPMedia _media;
    public SDPMedia getMedia() {
        return _media;
    }

    // i= line (media title), without its "i=".
    private String _mediaTitle;

    private SDPConnectionData _connectionData;
    public SDPConnectionData getConnectionData() {
        return _connectionData;
    }
    public void setConnectionData(SDPConnectionData value) {
        _connectionData = value;
    }

    // b= lines, without their "b=".
    private ArrayList<String> __bandwidths = new ArrayList<String>();

    private SDPEncryptionKey _encryptionKey;

    private ArrayList<SDPAttribute> __mediaAttributes = new ArrayList<SDPAttribute>();

    /**
     * Gets a copy of the media attributes, so attributes can be added while it is walked.
     */
    public SDPAttribute[] getMediaAttributes() {
        return __mediaAttributes.toArray(new SDPAttribute[0]);
    }

    public void addMediaAttribute(SDPAttribute attribute) {
        __mediaAttributes.add(attribute);
    }

    /**
     * Reads one line of this section. Returns false for a line type that has no place in a
     * media section.
     */
    boolean parseLine(char type, String value, String line) throws Exception {
        switch (type) {
            case 'i':
                _mediaTitle = value;
                return true;
            case 'c':
                setConnectionData(SDPConnectionData.parse(line));
                return true;
            case 'b':
                __bandwidths.add(value);
                return true;
            case 'k':
                _encryptionKey = SDPEncryptionKey.parse(line);
                return true;
            case 'a':
                addMediaAttribute(SDPAttribute.parse(line));
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets the section's lines, each ended by CRLF.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMedia().toString()).append("\r\n");
        if (_mediaTitle != null) {
            sb.append("i=").append(_mediaTitle).append("\r\n");
        }
        if (getConnectionData() != null) {
            sb.append(getConnectionData().toString()).append("\r\n");
        }
        for (String bandwidth : __bandwidths) {
            sb.append("b=").append(bandwidth).append("\r\n");
        }
        if (_encryptionKey != null) {
            sb.append(_encryptionKey.toString()).append("\r\n");
        }
        for (SDPAttribute attribute : __mediaAttributes) {
            sb.append(attribute.toString()).append("\r\n");
        }
        return sb.toString();
    }

    public SDPMediaDescription(SDPMedia media) throws Exception {
        if (media == null) {
            throw new Exception("media cannot be null.");
        }
        _media = media;
    }
}
