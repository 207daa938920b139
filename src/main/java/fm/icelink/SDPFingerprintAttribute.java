package fm.icelink;

/**
 * A certificate fingerprint attribute (RFC 8122): "fingerprint:&lt;hash-func&gt; &lt;fingerprint&gt;",
 * for example "fingerprint:sha-256 4A:AD:...".
 */
public class SDPFingerprintAttribute extends SDPAttribute
{
    public static SDPFingerprintAttribute fromValue(String value) throws Exception {
        String textToParse = value.trim();
        int delimIndex = textToParse.indexOf(' ');
        if (delimIndex < 0) {
            throw new Exception("Invalid fingerprint attribute.");
        }

        SDPFingerprintAttribute fingerprintAttribute = new SDPFingerprintAttribute();
        fingerprintAttribute.setHashFunction(textToParse.substring(0, delimIndex));
        fingerprintAttribute.setFingerprint(textToParse.substring(delimIndex + 1).trim());
        return fingerprintAttribute;
    }

    private String _hashFunction;
    public String getHashFunction() {
        return _hashFunction;
    }

    private String _fingerprint;
    public String getFingerprint() {
        return _fingerprint;
    }

    @Override
    protected String getValue() {
        return getHashFunction() + " " + getFingerprint();
    }

    private SDPFingerprintAttribute() {
        super();
    }

    public SDPFingerprintAttribute(String hashFunction, String fingerprint) {
        super();
        this.setHashFunction(hashFunction);
        this.setFingerprint(fingerprint);
    }

    private void setHashFunction(String hashFunction) {
        this._hashFunction = hashFunction;
    }

    private void setFingerprint(String fingerprint) {
        this._fingerprint = fingerprint;
    }
}
