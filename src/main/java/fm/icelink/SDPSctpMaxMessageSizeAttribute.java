/*
 * Holds an SCTP maximum message size as an SDP attribute value. fromValue parses the whole text as
 * a long, and getValue formats the stored number back. The private setter means the value is fixed
 * once the instance is built.
 */
package fm.icelink;

import app.core.StringParser;
import app.core.LongFormatter;
import app.core.TextAppender;

public class SDPSctpMaxMessageSizeAttribute extends SDPAttribute
{
    public static SDPSctpMaxMessageSizeAttribute fromValue(String value) {
        String textToParse = value;

        // The entire value must be a single number, since no part of the text is split off before
        // parsing.
        long maxMessageSize = StringParser.parseLong(textToParse);

        SDPSctpMaxMessageSizeAttribute sctpMaxMessageSizeAttribute = new SDPSctpMaxMessageSizeAttribute();
        sctpMaxMessageSizeAttribute.setMaxMessageSize(maxMessageSize);

        return sctpMaxMessageSizeAttribute;
    }

    private long _maxMessageSize;
    public long getMaxMessageSize() {
        return _maxMessageSize;
    }

    @Override
    protected String getValue()     {
        StringBuilder sb = new StringBuilder();
        // The StringBuilder holds just this one formatted number, so the result equals
        // LongFormatter's output for the stored size.
        TextAppender.append(sb, LongFormatter.format(Long.valueOf(getMaxMessageSize())));

        return sb.toString();
    }

    private SDPSctpMaxMessageSizeAttribute() {
        super();
    }

    public SDPSctpMaxMessageSizeAttribute(long maxMessageSize) {
        super();
        this.setMaxMessageSize(maxMessageSize);
    }

    private void setMaxMessageSize(long maxMessageSize) {
        this._maxMessageSize = maxMessageSize;
    }
}
