package fm.icelink;

/**
 * The "keywds:&lt;keywords&gt;" attribute of RFC 4566.
 */
public class SDPKeywordsAttribute extends SDPAttribute
{
    public static SDPKeywordsAttribute fromValue(String value) throws Exception {
        if (value == null) {
            throw new Exception("The keywds attribute needs a value.");
        }

        SDPKeywordsAttribute attribute = new SDPKeywordsAttribute();
        attribute.setKeywords(value);
        return attribute;
    }

    private String _keywords;

    @Override
    protected String getValue() {
        return _keywords;
    }

    private SDPKeywordsAttribute() {
        super();
    }

    private void setKeywords(String keywords) {
        this._keywords = keywords;
    }
}
