package fm.icelink;

import app.core.Base64Codec;
import app.core.ByteUtils;
import app.core.DispositionValues;
import app.core.StringParser;

/**
 * An SDES crypto attribute (RFC 4568): "crypto:&lt;tag&gt; &lt;crypto-suite&gt;
 * inline:&lt;base64(key || salt)&gt;[|lifetime][|MKI:length] [&lt;session-params&gt;]".
 */
public class SDPCryptoAttribute extends SDPAttribute
{
    // The four suites the library knows all use a 14-byte master salt.
    private static final int SALT_LENGTH = 14;

    public static SDPCryptoAttribute fromValue(String value) throws Exception {
        String[] parts = value.trim().split("\\s+", 4);
        if (parts.length < 3) {
            throw new Exception("Invalid crypto attribute.");
        }

        SDPCryptoAttribute cryptoAttribute = new SDPCryptoAttribute();
        cryptoAttribute.setTag(StringParser.parseInt(parts[0]));
        cryptoAttribute.setCryptoSuite(parts[1]);

        String keyParams = parts[2];
        String prefix = DispositionValues.inline() + ":";
        if (!keyParams.startsWith(prefix)) {
            throw new Exception("Only inline crypto keys are supported.");
        }
        String keyInfo = keyParams.substring(prefix.length());
        int pipeIndex = keyInfo.indexOf('|');
        if (pipeIndex >= 0) {
            cryptoAttribute._keyParamsTail = keyInfo.substring(pipeIndex);
            keyInfo = keyInfo.substring(0, pipeIndex);
        }
        byte[] keySalt = Base64Codec.decode(keyInfo);
        if (keySalt.length <= SALT_LENGTH) {
            throw new Exception("Invalid crypto key.");
        }
        cryptoAttribute.setKey(ByteUtils.copyRange(keySalt, 0, keySalt.length - SALT_LENGTH));
        cryptoAttribute.setSalt(ByteUtils.copyRange(keySalt, keySalt.length - SALT_LENGTH, SALT_LENGTH));

        if (parts.length > 3) {
            cryptoAttribute._sessionParams = parts[3];
        }
        return cryptoAttribute;
    }

    private int _tag;
    public int getTag() {
        return _tag;
    }

    private String _cryptoSuite;
    public String getCryptoSuite() {
        return _cryptoSuite;
    }

    private byte[] _key;
    public byte[] getKey() {
        return _key;
    }

    private byte[] _salt;
    public byte[] getSalt() {
        return _salt;
    }

    // Lifetime and MKI as read ("|2^20|1:32"), and the session parameters, kept for writing back.
    private String _keyParamsTail = "";
    private String _sessionParams;

    /**
     * Sets the master key and salt, and returns this attribute.
     */
    public SDPCryptoAttribute setKeySalt(byte[] key, byte[] salt) {
        this.setKey(key);
        this.setSalt(salt);
        return this;
    }

    @Override
    protected String getValue() {
        byte[] keySalt = new byte[getKey().length + getSalt().length];
        ByteUtils.copyBytes(getKey(), 0, keySalt, 0, getKey().length);
        ByteUtils.copyBytes(getSalt(), 0, keySalt, getKey().length, getSalt().length);

        StringBuilder sb = new StringBuilder();
        sb.append(getTag()).append(' ');
        sb.append(getCryptoSuite()).append(' ');
        sb.append(DispositionValues.inline()).append(':').append(Base64Codec.encode(keySalt)).append(_keyParamsTail);
        if (_sessionParams != null) {
            sb.append(' ').append(_sessionParams);
        }
        return sb.toString();
    }

    private SDPCryptoAttribute() {
        super();
    }

    public SDPCryptoAttribute(int tag, String cryptoSuite) {
        super();
        this.setTag(tag);
        this.setCryptoSuite(cryptoSuite);
    }

    void setTag(int tag) {
        this._tag = tag;
    }

    private void setCryptoSuite(String cryptoSuite) {
        this._cryptoSuite = cryptoSuite;
    }

    private void setKey(byte[] key) {
        this._key = key;
    }

    private void setSalt(byte[] salt) {
        this._salt = salt;
    }
}
