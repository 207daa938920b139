package fm.icelink;

import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * A stream the conference offers on each link: its type, transport, formats and encryption.
 */
public class Stream extends BaseStream
{
    private StreamFormat[] _formats;
    public StreamFormat[] getFormats() {
        return _formats;
    }
    public void setFormats(StreamFormat[] value) {
        _formats = value;
    }

    private EncryptionMode[] _encryptionModes;
    public EncryptionMode[] getEncryptionModes() {
        return _encryptionModes;
    }
    public void setEncryptionModes(EncryptionMode[] value) {
        _encryptionModes = value;
    }

    private EncryptionRole _encryptionRole;
    public EncryptionRole getEncryptionRole() {
        return _encryptionRole;
    }
    public void setEncryptionRole(EncryptionRole value) {
        _encryptionRole = value;
    }

    private RtpMode _rtpMode;
    public RtpMode getRtpMode() {
        return _rtpMode;
    }
    public void setRtpMode(RtpMode value) {
        _rtpMode = value;
    }

    // -1 leaves the socket queues unbounded.
    private int _maxQueuedPackets;
    public int getMaxQueuedPackets() {
        return _maxQueuedPackets;
    }
    public void setMaxQueuedPackets(int value) {
        _maxQueuedPackets = value;
    }

    private boolean _disableKeepAliveThread;
    public boolean getDisableKeepAliveThread() {
        return _disableKeepAliveThread;
    }
    public void setDisableKeepAliveThread(boolean value) {
        _disableKeepAliveThread = value;
    }

    private int _sctpChannelCount;
    public int getSctpChannelCount() {
        return _sctpChannelCount;
    }
    public void setSctpChannelCount(int value) {
        _sctpChannelCount = value;
    }

    private long _sctpMaxMessageSize;
    public long getSctpMaxMessageSize() {
        return _sctpMaxMessageSize;
    }
    public void setSctpMaxMessageSize(long value) {
        _sctpMaxMessageSize = value;
    }

    private int _sctpPort;
    public int getSctpPort() {
        return _sctpPort;
    }
    public void setSctpPort(int value) {
        _sctpPort = value;
    }

    private String _sctpProtocol;
    public String getSctpProtocol() {
        return _sctpProtocol;
    }
    public void setSctpProtocol(String value) {
        _sctpProtocol = value;
    }

    /**
     * Gets the SDP media type of a stream type.
     */
    private static String toSdpMediaType(StreamType type) {
        if (type == StreamType.Audio) {
            return SDPMediaType.getAudio();
        }
        else if (type == StreamType.Video) {
            return SDPMediaType.getVideo();
        }
        else if (type == StreamType.Text) {
            return SDPMediaType.getText();
        }
        else if (type == StreamType.Message) {
            return SDPMediaType.getMessage();
        }
        return SDPMediaType.getApplication();
    }

    /**
     * Gets the stream type of an SDP media type, or null for one the library does not know.
     */
    private static StreamType fromSdpMediaType(String mediaType) {
        if (SDPMediaType.getAudio().equals(mediaType)) {
            return StreamType.Audio;
        }
        else if (SDPMediaType.getVideo().equals(mediaType)) {
            return StreamType.Video;
        }
        else if (SDPMediaType.getText().equals(mediaType)) {
            return StreamType.Text;
        }
        else if (SDPMediaType.getApplication().equals(mediaType)) {
            return StreamType.Application;
        }
        else if (SDPMediaType.getMessage().equals(mediaType)) {
            return StreamType.Message;
        }
        return null;
    }

    /**
     * Builds the ICE media stream that offers this stream. Formats without a payload type (-1)
     * take dynamic payload types from rtpPayloadType up; the next free one is returned in
     * nextRtpPayloadType. An invalid stream (such as SCTP without DTLS) throws, undeclared.
     */
    static ICEMediaStream toICEMediaStream(Stream stream, int rtpPayloadType, IntegerHolder nextRtpPayloadType, TransportAddress[] serverAddresses, int mediaIndex) {
        try {
            return createICEMediaStream(stream, rtpPayloadType, nextRtpPayloadType, serverAddresses, mediaIndex);
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    private static ICEMediaStream createICEMediaStream(Stream stream, int rtpPayloadType, IntegerHolder nextRtpPayloadType, TransportAddress[] serverAddresses, int mediaIndex) throws Exception {
        ArrayList<ICEMediaFormat> mediaFormats = new ArrayList<ICEMediaFormat>();
        if (stream.getFormats() != null) {
            for (StreamFormat format : stream.getFormats()) {
                int payloadType = format.getPayloadType();
                if (payloadType < 0) {
                    payloadType = rtpPayloadType++;
                }
                mediaFormats.add(new ICEMediaFormat(payloadType, format.getEncodingName(), format.getClockRate(), format.getEncodingParameters()));
            }
        }
        nextRtpPayloadType.setValue(rtpPayloadType);

        return new ICEMediaStream(
            serverAddresses,
            mediaFormats.toArray(new ICEMediaFormat[0]),
            toSdpMediaType(stream.getType()),
            stream.getProtocol(),
            stream.getRtpMode(),
            stream.getDirection(),
            stream.getEncryptionModes() == null ? new EncryptionMode[0] : stream.getEncryptionModes(),
            stream.getEncryptionRole(),
            stream.getOfferDtls(),
            stream.getMultiplexRtpRtcp(),
            stream.getSctpProtocol(),
            stream.getSctpChannelCount(),
            stream.getSctpPort(),
            stream.getSctpMaxMessageSize(),
            mediaIndex);
    }

    /**
     * Builds the stream that a negotiated ICE media stream describes.
     */
    static Stream fromICEMediaStream(ICEMediaStream mediaStream) {
        ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
        for (ICEMediaFormat mediaFormat : mediaStream.getMediaFormats()) {
            formats.add(new StreamFormat(mediaFormat.getRtpPayloadType(), mediaFormat.getEncodingName(), (int) mediaFormat.getClockRate(), mediaFormat.getEncodingParameters()));
        }

        Stream stream = new Stream();
        stream.setType(fromSdpMediaType(mediaStream.getSdpMediaType()));
        stream.setProtocol(mediaStream.getProtocol());
        stream.setFormats(formats.toArray(new StreamFormat[0]));
        stream.setEncryptionModes(mediaStream.getEncryptionModes());
        stream.setEncryptionRole(mediaStream.getEncryptionRole());
        stream.setRtpMode(mediaStream.getRtpMode());
        stream.setDirection(mediaStream.getDirection());
        stream.setOfferDtls(mediaStream.getOfferDtls());
        stream.setMultiplexRtpRtcp(mediaStream.getMultiplexRtpRtcp());
        stream.setSctpProtocol(mediaStream.getSctpProtocol());
        stream.setSctpChannelCount(mediaStream.getSctpChannelCount());
        stream.setSctpPort(mediaStream.getSctpPort());
        stream.setSctpMaxMessageSize(mediaStream.getSctpMaxMessageSize());
        stream.setMaxQueuedPackets(mediaStream._maxQueuedPackets);
        stream.setDisableKeepAliveThread(mediaStream.getDisableKeepAliveThread());
        return stream;
    }

    void doRaiseReceiveRTP(Link link, RTPPacket packet, int streamIndex, int mediaIndex, StreamFormat streamFormat) {
        StreamLinkReceiveRTPArgs args = new StreamLinkReceiveRTPArgs();
        args.setStream(this);
        args.setStreamIndex(streamIndex);
        args.setConference(link.getConference());
        args.setLink(link);
        args.setPacket(packet);
        args.setStreamFormat(streamFormat);
        args.setDynamicProperties(super.getDynamicProperties());
        raiseReceiveRTP(args);
    }

    void doRaiseReceiveRTCP(Link link, RTCPPacket[] packets, int streamIndex, int mediaIndex) {
        StreamLinkReceiveRTCPArgs args = new StreamLinkReceiveRTCPArgs();
        args.setStream(this);
        args.setStreamIndex(streamIndex);
        args.setConference(link.getConference());
        args.setLink(link);
        args.setPackets(packets);
        args.setDynamicProperties(super.getDynamicProperties());
        raiseReceiveRTCP(args);
    }

    void doRaiseReceiveSCTP(Link link, SCTPMessage message, int channelIndex, int streamIndex, int mediaIndex) {
        StreamLinkReceiveSCTPArgs args = new StreamLinkReceiveSCTPArgs();
        args.setStream(this);
        args.setStreamIndex(streamIndex);
        args.setConference(link.getConference());
        args.setLink(link);
        args.setMessage(message);
        args.setChannelIndex(channelIndex);
        args.setDynamicProperties(super.getDynamicProperties());
        raiseReceiveSCTP(args);
    }

    Stream() {
        this(null, null, null, EncryptionMode.Default);
    }

    /**
     * @param type The stream type.
     * @param protocol The transport; SCTP needs type Application.
     * @param formats The media formats, in order of preference.
     * @param encryptionMode The encryption mode to offer.
     */
    public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, EncryptionMode encryptionMode) {
        super(type, protocol);
        setDirection(Direction.SendReceive);
        setRtpMode(RtpMode.Extended);
        setEncryptionRole(EncryptionRole.Default);
        setMaxQueuedPackets(-1);
        setSctpChannelCount(65535);
        setSctpMaxMessageSize(65536);
        setSctpPort(5000);
        setSctpProtocol("icelink");
        setFormats(formats);
        setEncryptionModes(new EncryptionMode[] { encryptionMode });
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
