/*
 * Holds a whole-number packet time as an SDP attribute value. fromValue parses the text into a new
 * instance through the private constructor, and getValue formats the stored number back into text
 * for the base class. The setter is private, so the value cannot change after construction.
 */
package fm.icelink;

import app.core.StringParser;
import app.core.LongFormatter;

public class SDPPacketTimeAttribute extends SDPAttribute
{
    public static SDPPacketTimeAttribute fromValue(String value) {
        SDPPacketTimeAttribute packetTimeAttribute = new SDPPacketTimeAttribute();
        packetTimeAttribute.setPacketTime(StringParser.parseLong(value));
        return packetTimeAttribute;
    }

    private long _packetTime;
    public long getPacketTime() {
        return _packetTime;
    }

    @Override
    protected String getValue()     {
        // The long is boxed before formatting, so the text is exactly what LongFormatter produces
        // for the stored number.
        return LongFormatter.format(Long.valueOf(getPacketTime()));
    }

    private SDPPacketTimeAttribute() {
        super();
    }

    public SDPPacketTimeAttribute(long packetTime) {
        super();
        this.setPacketTime(packetTime);
    }

    private void setPacketTime(long packetTime) {
        this._packetTime = packetTime;
    }
}
