package fm.icelink;

/**
 * A DTLS setup attribute (RFC 4145): "setup:&lt;role&gt;", where the role is active, passive,
 * actpass or holdconn.
 */
public class SDPSetupAttribute extends SDPAttribute
{
    public static SDPSetupAttribute fromValue(String value) {
        SDPSetupAttribute setupAttribute = new SDPSetupAttribute();
        setupAttribute.setSetup(value);
        return setupAttribute;
    }

    private String _setup;
    public String getSetup() {
        return _setup;
    }

    @Override
    protected String getValue() {
        return getSetup();
    }

    private SDPSetupAttribute() {
        super();
    }

    public SDPSetupAttribute(String setup) {
        super();
        this.setSetup(setup);
    }

    private void setSetup(String setup) {
        this._setup = setup;
    }
}
