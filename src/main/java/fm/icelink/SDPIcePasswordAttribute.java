package fm.icelink;

import app.core.ParsedToken;

/**
 * An ICE password attribute (RFC 5245): "ice-pwd:&lt;password&gt;".
 */
public class SDPIcePasswordAttribute extends SDPAttribute
{
    public static SDPIcePasswordAttribute fromValue(String value) {
        SDPIcePasswordAttribute passwordAttribute = new SDPIcePasswordAttribute();
        passwordAttribute.setPassword(value);
        return passwordAttribute;
    }

    /**
     * Generates a random password of 32 hex digits, above the 22 ice-chars that RFC 5245
     * requires. The password is drawn at random; it does not depend on the username fragment.
     */
    public static String generatePassword(String ufrag) {
        return ParsedToken.generate().toString().replace("-", "");
    }

    private String _password;
    public String getPassword() {
        return _password;
    }

    @Override
    protected String getValue() {
        return getPassword();
    }

    private SDPIcePasswordAttribute() {
        super();
    }

    public SDPIcePasswordAttribute(String password) {
        super();
        this.setPassword(password);
    }

    private void setPassword(String password) {
        this._password = password;
    }
}
