package fm.icelink;

import app.core.IntegerFormatter;

/**
 * An RTCP feedback attribute (RFC 4585): "rtcp-fb:&lt;payload type or *&gt; &lt;type&gt;
 * [&lt;subtype&gt;]", for example "rtcp-fb:100 nack pli".
 */
public class SDPRtcpFeedbackAttribute extends SDPAttribute
{
    public static SDPRtcpFeedbackAttribute fromValue(String value) throws Exception {
        String[] parts = value.trim().split("\\s+", 3);
        if (parts.length < 2) {
            throw new Exception("Invalid rtcp-fb attribute.");
        }

        SDPRtcpFeedbackAttribute feedbackAttribute = new SDPRtcpFeedbackAttribute();
        feedbackAttribute.setFormat(parts[0]);
        feedbackAttribute.setType(parts[1]);
        if (parts.length > 2) {
            feedbackAttribute.setSubtype(parts[2]);
        }
        return feedbackAttribute;
    }

    // The payload type, or "*" for all formats.
    private String _format;

    private String _type;

    private String _subtype;

    @Override
    protected String getValue() {
        if (_subtype == null) {
            return _format + " " + _type;
        }
        return _format + " " + _type + " " + _subtype;
    }

    private SDPRtcpFeedbackAttribute() {
        super();
    }

    public SDPRtcpFeedbackAttribute(int payloadType, String type, String subtype) {
        super();
        this.setFormat(IntegerFormatter.integerToString(Integer.valueOf(payloadType)));
        this.setType(type);
        this.setSubtype(subtype);
    }

    private void setFormat(String format) {
        this._format = format;
    }

    private void setType(String type) {
        this._type = type;
    }

    private void setSubtype(String subtype) {
        this._subtype = subtype;
    }
}
