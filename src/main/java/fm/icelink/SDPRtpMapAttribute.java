/*
 * Holds an SDP rtpmap value made of a payload type, an encoding name, a clock rate and optional
 * encoding parameters. fromValue cuts the text at the first space, then at the first slash, then
 * at an optional second slash. getValue rebuilds the same layout, so parsed instances round-trip.
 */
package fm.icelink;

import app.core.IntegerFormatter;
import app.core.StringParser;
import app.core.LongFormatter;
import app.core.StringUtils;
import app.core.TextAppender;

public class SDPRtpMapAttribute extends SDPAttribute
{
    public static SDPRtpMapAttribute fromValue(String value) {
        String textToParse = value;

        // The first space ends the payload type. For "96 abc/90000/2" this gives 96, and
        // "abc/90000/2" remains.
        int payloadTypeDelimIndex = StringUtils.indexOf2(textToParse, " ");
        int payloadType = StringParser.parseInt(StringUtils.substring(textToParse, 0, payloadTypeDelimIndex));
        textToParse = textToParse.substring(payloadTypeDelimIndex + 1);

        // The first slash ends the encoding name, giving "abc" and leaving "90000/2".
        int encodingNameDelimIndex = StringUtils.indexOf2(textToParse, "/");
        String encodingName = StringUtils.substring(textToParse, 0, encodingNameDelimIndex);
        textToParse = textToParse.substring(encodingNameDelimIndex + 1);

        long clockRate;
        String encodingParameters = null;
        int clockRateDelimIndex = StringUtils.indexOf2(textToParse, "/");
        // With no further slash, as in "8000", the whole rest is the clock rate and the parameters
        // stay null. Otherwise "90000/2" gives clock rate 90000 and parameters "2".
        if (clockRateDelimIndex == -1) {
            clockRate = StringParser.parseLong(textToParse);
        } else {
            clockRate = StringParser.parseLong(StringUtils.substring(textToParse, 0, clockRateDelimIndex));
            textToParse = textToParse.substring(clockRateDelimIndex + 1);

            encodingParameters = textToParse;
        }

        SDPRtpMapAttribute rtpMapAttribute = new SDPRtpMapAttribute();
        rtpMapAttribute.setPayloadType(payloadType);
        rtpMapAttribute.setEncodingName(encodingName);
        rtpMapAttribute.setClockRate(clockRate);
        rtpMapAttribute.setEncodingParameters(encodingParameters);

        return rtpMapAttribute;
    }

    private long _clockRate;
    public long getClockRate() {
        return _clockRate;
    }

    private String _encodingName;
    public String getEncodingName() {
        return _encodingName;
    }

    private String _encodingParameters;
    public String getEncodingParameters() {
        return _encodingParameters;
    }

    private int _payloadType;
    public int getPayloadType() {
        return _payloadType;
    }

    @Override
    protected String getValue()     {
        StringBuilder sb = new StringBuilder();
        TextAppender.append(sb, IntegerFormatter.integerToString(Integer.valueOf(getPayloadType())));
        TextAppender.append(sb, " ");
        TextAppender.append(sb, getEncodingName());
        TextAppender.append(sb, "/");
        TextAppender.append(sb, LongFormatter.format(Long.valueOf(getClockRate())));
        // Both null and empty parameters drop the trailing slash segment, so "96 abc/90000"
        // round-trips without a dangling slash.
        if (!(StringUtils.isNullOrEmpty(getEncodingParameters()))) {
            TextAppender.append(sb, "/");
            TextAppender.append(sb, getEncodingParameters());
        }

        return sb.toString();
    }

    private SDPRtpMapAttribute() {
        super();
    }

    public SDPRtpMapAttribute(int payloadType, String encodingName, long clockRate) throws Exception {
        // Delegates with null parameters, which getValue then leaves out.
        this(payloadType, encodingName, clockRate, null);
    }

    public SDPRtpMapAttribute(int payloadType, String encodingName, long clockRate, String encodingParameters) throws Exception {
        super();

        // Only the encoding name is null-checked here. fromValue performs no such check, and the
        // parameters may be null on either path.
        if (encodingName == null) {
            throw new Exception("encodingName cannot be null.");
        }

        this.setPayloadType(payloadType);
        this.setEncodingName(encodingName);
        this.setClockRate(clockRate);
        this.setEncodingParameters(encodingParameters);
    }

    private void setClockRate(long clockRate) {
        this._clockRate = clockRate;
    }

    private void setEncodingName(String encodingName) {
        this._encodingName = encodingName;
    }

    private void setEncodingParameters(String encodingParameters) {
        this._encodingParameters = encodingParameters;
    }

    private void setPayloadType(int payloadType) {
        this._payloadType = payloadType;
    }
}
