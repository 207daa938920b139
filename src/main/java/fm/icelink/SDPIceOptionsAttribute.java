package fm.icelink;

/**
 * An ICE options attribute (RFC 5245): "ice-options:&lt;option-tag&gt; ...".
 */
public class SDPIceOptionsAttribute extends SDPAttribute
{
    public static SDPIceOptionsAttribute fromValue(String value) {
        SDPIceOptionsAttribute optionsAttribute = new SDPIceOptionsAttribute();
        optionsAttribute.setOptions(value);
        return optionsAttribute;
    }

    private String _options;

    @Override
    protected String getValue() {
        return _options;
    }

    private SDPIceOptionsAttribute() {
        super();
    }

    private void setOptions(String options) {
        this._options = options;
    }
}
