package fm.icelink;

import app.core.ParsedToken;

/**
 * An ICE username fragment attribute (RFC 5245): "ice-ufrag:&lt;ufrag&gt;".
 */
public class SDPIceUfragAttribute extends SDPAttribute
{
    public static SDPIceUfragAttribute fromValue(String value) {
        SDPIceUfragAttribute ufragAttribute = new SDPIceUfragAttribute();
        ufragAttribute.setUfrag(value);
        return ufragAttribute;
    }

    /**
     * Generates a random username fragment of 8 hex digits, inside the 4 to 256 ice-chars that
     * RFC 5245 allows.
     */
    public static String generateUfrag() {
        return ParsedToken.generate().toString().replace("-", "").substring(0, 8);
    }

    private String _ufrag;
    public String getUfrag() {
        return _ufrag;
    }

    @Override
    protected String getValue() {
        return getUfrag();
    }

    private SDPIceUfragAttribute() {
        super();
    }

    public SDPIceUfragAttribute(String ufrag) {
        super();
        this.setUfrag(ufrag);
    }

    private void setUfrag(String ufrag) {
        this._ufrag = ufrag;
    }
}
