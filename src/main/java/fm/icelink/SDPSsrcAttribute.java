package fm.icelink;

import app.core.StringParser;

/**
 * A source attribute (RFC 5576): "ssrc:&lt;ssrc-id&gt; &lt;attribute&gt;[:&lt;value&gt;]", for
 * example "ssrc:3735928559 cname:a8f3b2".
 */
public class SDPSsrcAttribute extends SDPAttribute
{
    public static SDPSsrcAttribute fromValue(String value) throws Exception {
        String textToParse = value.trim();
        int delimIndex = textToParse.indexOf(' ');
        if (delimIndex < 0) {
            throw new Exception("Invalid ssrc attribute.");
        }

        SDPSsrcAttribute ssrcAttribute = new SDPSsrcAttribute();
        ssrcAttribute.setSynchronizationSource(StringParser.parseLong(textToParse.substring(0, delimIndex)));

        String sourceAttribute = textToParse.substring(delimIndex + 1);
        int colonIndex = sourceAttribute.indexOf(':');
        if (colonIndex < 0) {
            ssrcAttribute.setAttributeName(sourceAttribute);
        } else {
            ssrcAttribute.setAttributeName(sourceAttribute.substring(0, colonIndex));
            ssrcAttribute.setAttributeValue(sourceAttribute.substring(colonIndex + 1));
        }
        return ssrcAttribute;
    }

    private long _synchronizationSource;
    public long getSynchronizationSource() {
        return _synchronizationSource;
    }

    private String _attributeName;
    public String getAttributeName() {
        return _attributeName;
    }

    private String _attributeValue;
    public String getAttributeValue() {
        return _attributeValue;
    }

    @Override
    protected String getValue() {
        if (getAttributeValue() == null) {
            return getSynchronizationSource() + " " + getAttributeName();
        }
        return getSynchronizationSource() + " " + getAttributeName() + ":" + getAttributeValue();
    }

    private SDPSsrcAttribute() {
        super();
    }

    public SDPSsrcAttribute(long synchronizationSource, String attributeName, String attributeValue) {
        super();
        this.setSynchronizationSource(synchronizationSource);
        this.setAttributeName(attributeName);
        this.setAttributeValue(attributeValue);
    }

    private void setSynchronizationSource(long synchronizationSource) {
        this._synchronizationSource = synchronizationSource;
    }

    private void setAttributeName(String attributeName) {
        this._attributeName = attributeName;
    }

    private void setAttributeValue(String attributeValue) {
        this._attributeValue = attributeValue;
    }
}
