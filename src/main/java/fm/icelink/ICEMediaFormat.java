package fm.icelink;

/**
 * One RTP format of a media stream, as an rtpmap line describes it: payload type, encoding name,
 * clock rate and encoding parameters.
 */
class ICEMediaFormat
{
    private int _rtpPayloadType;
    public int getRtpPayloadType() { return _rtpPayloadType; }

    private String _encodingName;
    public String getEncodingName() { return _encodingName; }

    private long _clockRate;
    public long getClockRate() { return _clockRate; }

    private String _encodingParameters;
    public String getEncodingParameters() { return _encodingParameters; }

    public ICEMediaFormat(int rtpPayloadType, String encodingName, long clockRate, String encodingParameters)
    {
        _rtpPayloadType = rtpPayloadType;
        _encodingName = encodingName;
        _clockRate = clockRate;
        _encodingParameters = encodingParameters;
    }
}
