/*
 * Holds a byte-sized quality level as an SDP attribute value. fromValue parses it from text and
 * getValue formats it back. Only the public constructor applies a range check.
 */
package fm.icelink;

import app.core.ByteText;
import app.core.StringParser;

public class SDPQualityAttribute extends SDPAttribute
{
    public static SDPQualityAttribute fromValue(String value) {
        SDPQualityAttribute qualityAttribute = new SDPQualityAttribute();
        // This path goes through the private constructor and skips the 0 to 10 check, so any byte
        // the parser returns is stored.
        qualityAttribute.setQuality(StringParser.parseByte(value));
        return qualityAttribute;
    }

    private byte _quality;
    public byte getQuality() {
        return _quality;
    }

    @Override
    protected String getValue()     {
        return ByteText.byteToString(getQuality());
    }

    private SDPQualityAttribute() {
        super();
    }

    public SDPQualityAttribute(byte quality) throws Exception {
        super();

        // Accepts 0 through 10 inclusive: 10 passes, while 11 or -1 throws before anything is
        // stored.
        if ((quality < (byte)(0)) || (quality > (byte)(10))) {
            throw new Exception("quality must be a value in the range 0 to 10.");
        }

        this.setQuality(quality);
    }

    private void setQuality(byte quality) {
        this._quality = quality;
    }
}
