package fm.icelink;

/**
 * The "charset:&lt;character set&gt;" attribute of RFC 4566.
 */
public class SDPCharacterSetAttribute extends SDPAttribute
{
    public static SDPCharacterSetAttribute fromValue(String value) throws Exception {
        if (value == null) {
            throw new Exception("The charset attribute needs a value.");
        }

        SDPCharacterSetAttribute attribute = new SDPCharacterSetAttribute();
        attribute.setCharacterSet(value);
        return attribute;
    }

    private String _characterSet;

    @Override
    protected String getValue() {
        return _characterSet;
    }

    private SDPCharacterSetAttribute() {
        super();
    }

    private void setCharacterSet(String characterSet) {
        this._characterSet = characterSet;
    }
}
