package fm.icelink;

import app.core.SerializableBase;

/**
 * One media format of a stream: an RTP payload type with its encoding name, clock rate and
 * encoding parameters. A payload type of -1 asks for a dynamic one when the offer is made.
 */
public class StreamFormat extends SerializableBase
{
    private int _payloadType;
    public int getPayloadType() {
        return _payloadType;
    }
    void setPayloadType(int value) {
        _payloadType = value;
    }

    private String _encodingName;
    public String getEncodingName() {
        return _encodingName;
    }
    void setEncodingName(String value) {
        _encodingName = value;
    }

    private int _clockRate;
    public int getClockRate() {
        return _clockRate;
    }
    void setClockRate(int value) {
        _clockRate = value;
    }

    private String _encodingParameters;
    public String getEncodingParameters() {
        return _encodingParameters;
    }
    void setEncodingParameters(String value) {
        _encodingParameters = value;
    }

    /**
     * Finds this format among the negotiated formats: the first one with the same encoding name
     * (in any case), the same clock rate and equal encoding parameters, where null matches only
     * null. Returns null when there is none.
     */
    public StreamFormat getMatchingNegotiatedFormat(StreamFormat[] negotiatedFormats) {
        if (negotiatedFormats == null) {
            return null;
        }
        for (StreamFormat negotiatedFormat : negotiatedFormats) {
            String encodingName = negotiatedFormat.getEncodingName();
            String encodingParameters = negotiatedFormat.getEncodingParameters();
            if ((encodingName == null ? getEncodingName() == null : encodingName.equalsIgnoreCase(getEncodingName())) &&
                negotiatedFormat.getClockRate() == getClockRate() &&
                (encodingParameters == null ? getEncodingParameters() == null : encodingParameters.equals(getEncodingParameters()))) {
                return negotiatedFormat;
            }
        }
        return null;
    }

    StreamFormat() {
        this(-1, null, 0, null);
    }

    public StreamFormat(int payloadType, String encodingName, int clockRate, String encodingParameters) {
        super();
        this.setPayloadType(payloadType);
        this.setEncodingName(encodingName);
        this.setClockRate(clockRate);
        this.setEncodingParameters(encodingParameters);
    }
}
