package fm.icelink;

import java.util.ArrayList;

/**
 * A session description (RFC 4566): the session lines followed by the media sections.
 */
public class SDPMessage
{
    /**
     * Parses a session description. Lines may end with CRLF or LF alone.
     */
    public static SDPMessage parse(String s) throws Exception {
        SDPMessage message = new SDPMessage();
        message._timeDescriptions.clear();
        SDPMediaDescription mediaDescription = null;

        for (String rawLine : s.split("\n")) {
            String line = rawLine.endsWith("\r") ? rawLine.substring(0, rawLine.length() - 1) : rawLine;
            if (line.length() == 0) {
                continue;
            }
            if (line.length() < 2 || line.charAt(1) != '=') {
                throw new Exception("Invalid SDP line: " + line);
            }
            char type = line.charAt(0);
            String value = line.substring(2);

            if (type == 'm') {
                mediaDescription = new SDPMediaDescription(SDPMedia.parse(line));
                message.addMediaDescription(mediaDescription);
            }
            else if (mediaDescription != null) {
                if (!mediaDescription.parseLine(type, value, line)) {
                    throw new Exception("Unexpected SDP line in a media section: " + line);
                }
            }
            else {
                switch (type) {
                    case 'v':
                        if (!"0".equals(value)) {
                            throw new Exception("Unsupported SDP version: " + value);
                        }
                        break;
                    case 'o':
                        message._origin = SDPOrigin.parse(line);
                        break;
                    case 's':
                        message._sessionName = value;
                        break;
                    case 'i':
                        message._sessionInformation = value;
                        break;
                    case 'u':
                        message._uri = value;
                        break;
                    case 'e':
                        message._emailAddresses.add(value);
                        break;
                    case 'p':
                        message._phoneNumbers.add(value);
                        break;
                    case 'c':
                        message._connectionData = SDPConnectionData.parse(line);
                        break;
                    case 'b':
                        message._bandwidths.add(value);
                        break;
                    case 't':
                    case 'r':
                        // Timing lines keep their order, each r= after its t=.
                        message._timeDescriptions.add(line);
                        break;
                    case 'z':
                        message._timeZones = value;
                        break;
                    case 'k':
                        message._encryptionKey = SDPEncryptionKey.parse(line);
                        break;
                    case 'a':
                        message.addSessionAttribute(SDPAttribute.parse(line));
                        break;
                    default:
                        throw new Exception("Unknown SDP line type: " + line);
                }
            }
        }

        if (message._origin == null || message._sessionName == null) {
            throw new Exception("An SDP message needs an origin and a session name.");
        }
        return message;
    }

    private SDPOrigin _origin;
    private String _sessionName;
    private String _sessionInformation;
    private String _uri;
    private ArrayList<String> _emailAddresses = new ArrayList<String>();
    private ArrayList<String> _phoneNumbers = new ArrayList<String>();
    private SDPConnectionData _connectionData;
    private ArrayList<String> _bandwidths = new ArrayList<String>();
    private ArrayList<String> _timeDescriptions = new ArrayList<String>();
    private String _timeZones;
    private SDPEncryptionKey _encryptionKey;

    private ArrayList<SDPAttribute> __sessionAttributes = new ArrayList<SDPAttribute>();

    /**
     * Gets a copy of the session-level attributes.
     */
    public SDPAttribute[] getSessionAttributes() {
        return __sessionAttributes.toArray(new SDPAttribute[0]);
    }

    private void addSessionAttribute(SDPAttribute attribute) {
        __sessionAttributes.add(attribute);
    }

    private ArrayList<SDPMediaDescription> __mediaDescriptions = new ArrayList<SDPMediaDescription>();

    /**
     * Gets a copy of the media descriptions, in order.
     */
    public SDPMediaDescription[] getMediaDescriptions() {
        return __mediaDescriptions.toArray(new SDPMediaDescription[0]);
    }

    public void addMediaDescription(SDPMediaDescription mediaDescription) {
        __mediaDescriptions.add(mediaDescription);
    }

    /**
     * Gets the session description, each line ended by CRLF, in the order RFC 4566 gives.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append(_origin.toString()).append("\r\n");
        sb.append("s=").append(_sessionName).append("\r\n");
        if (_sessionInformation != null) {
            sb.append("i=").append(_sessionInformation).append("\r\n");
        }
        if (_uri != null) {
            sb.append("u=").append(_uri).append("\r\n");
        }
        for (String emailAddress : _emailAddresses) {
            sb.append("e=").append(emailAddress).append("\r\n");
        }
        for (String phoneNumber : _phoneNumbers) {
            sb.append("p=").append(phoneNumber).append("\r\n");
        }
        if (_connectionData != null) {
            sb.append(_connectionData.toString()).append("\r\n");
        }
        for (String bandwidth : _bandwidths) {
            sb.append("b=").append(bandwidth).append("\r\n");
        }
        for (String timeDescription : _timeDescriptions) {
            sb.append(timeDescription).append("\r\n");
        }
        if (_timeZones != null) {
            sb.append("z=").append(_timeZones).append("\r\n");
        }
        if (_encryptionKey != null) {
            sb.append(_encryptionKey.toString()).append("\r\n");
        }
        for (SDPAttribute attribute : __sessionAttributes) {
            sb.append(attribute.toString()).append("\r\n");
        }
        for (SDPMediaDescription mediaDescription : __mediaDescriptions) {
            sb.append(mediaDescription.toString());
        }
        return sb.toString();
    }

    private SDPMessage() {
        // An unbounded session: "t=0 0".
        _timeDescriptions.add("t=0 0");
    }

    public SDPMessage(SDPOrigin origin, String sessionName) throws Exception {
        this();

        if (origin == null) {
            throw new Exception("origin cannot be null.");
        }
        if (sessionName == null) {
            throw new Exception("sessionName cannot be null.");
        }

        _origin = origin;
        _sessionName = sessionName;
    }
}
