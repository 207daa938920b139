package fm.icelink;

/**
 * The "sdplang:&lt;language tag&gt;" attribute of RFC 4566.
 */
public class SDPSdpLanguageAttribute extends SDPAttribute
{
    public static SDPSdpLanguageAttribute fromValue(String value) throws Exception {
        if (value == null) {
            throw new Exception("The sdplang attribute needs a value.");
        }

        SDPSdpLanguageAttribute attribute = new SDPSdpLanguageAttribute();
        attribute.setLanguageTag(value);
        return attribute;
    }

    private String _languageTag;

    @Override
    protected String getValue() {
        return _languageTag;
    }

    private SDPSdpLanguageAttribute() {
        super();
    }

    private void setLanguageTag(String languageTag) {
        this._languageTag = languageTag;
    }
}
