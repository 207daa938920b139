/*
 * Receives RTP and RTCP packets from a Link for one audio stream and turns them into AudioBuffer
 * frames raised through the base capture provider. Each codec's payload type, as a decimal string,
 * keys both a codec map and a jitter buffer for that codec. Matching RTP is pushed into its jitter
 * buffer, and each packet the buffer releases goes to processPacket, which raises silent
 * concealment frames for sequence gaps and then calls receivePacket to depacketize and decode.
 * start must run before any packets arrive, since it subscribes the two handlers that stop later
 * removes. When not muted, RTCP packets go to every codec, and they are also queued on the render
 * provider if one is set.
 */
package fm.icelink.webrtc;

import fm.Holder;
import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppLog;
import app.core.ByteText;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.StringUtils;

/**
     * Provides a view-less facility to collect remote audio frames.
     */
@SuppressWarnings("all")
class RemoteAudioCaptureProvider extends AudioCaptureProvider
{
    /**
     * Byte table walked by decodeString; each byte adjusts the running output value.
     */
    private static final byte[] encryptedStrings = {8, 17, -116, -33, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int decodeSeed = 39;

    /**
     * Codecs keyed by payload type as a decimal string; receivePacket looks them up with
     * ByteText.byteToString of the packet's payload type, so both conversions must yield the same
     * text for a match.
     */
    private HashMap<String, AudioCodec> _codecHash;

    /**
     * One jitter buffer per codec, keyed the same way; a payload type missing here skips buffering
     * and is processed in arrival order.
     */
    private HashMap<String, RemoteCaptureJitterBuffer> _jitterBufferHash;

    /**
     * When true, depacketized bytes are raised undecoded and _lastFrameLength is not updated on
     * that path.
     */
    private boolean _bypassDecode;

    /**
     * Gets or sets a value indicating whether to bypass decoding.
     */
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }
    public void setBypassDecode(
        boolean value)
    {
        _bypassDecode = value;
    }

    private AudioCodec[] _codecs;

    /**
     * Gets the codecs.
     */
    public AudioCodec[] getCodecs()
    {
        return _codecs;
    }
    private void setCodecs(
        AudioCodec[] value)
    {
        _codecs = value;
    }

    /**
     * When true, processPacket raises no empty frames for sequence gaps.
     */
    private boolean _disablePLC;

    /**
     * Gets or sets a value indicating whether Packet Loss Concealment (PLC) is disabled.
     */
    public boolean getDisablePLC()
    {
        return _disablePLC;
    }
    public void setDisablePLC(
        boolean value)
    {
        _disablePLC = value;
    }

    /**
     * Gets the input device names.
     */
    @Override
    public String[] getDeviceNames() throws ClassNotFoundException
    {
        // With no link there is no peer, so an empty array is returned; otherwise the single
        // device name is the link's peer id.
        if (getLink() == null)
        {
            // The array is created by reflection from the class named by decodeString(0, 0, 0).
            return (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0);
        }
        String[] deviceNames = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        deviceNames[0] = getLink().getPeerId();
        return deviceNames;
    }

    /**
     * Gets a label for the provider.
     */
    @Override
    public String getLabel()
    {
        try
        {
            ArrayList<String> encodingNames;
            encodingNames = new ArrayList<String>();
            // The label joins every codec's encoding name with ", "; for two codecs named A and B
            // it reads "Remote Audio Capture (A, B)".
            for (AudioCodec codec  : this.getCodecs())
            {
                encodingNames.add(codec.getEncodingName());
            }
            return StringUtils.format("Remote Audio Capture ({0})", StringUtils.join(", ", encodingNames.toArray((String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0))));
        }
        catch (Throwable undeclared)
        {
            // sneakyThrow rethrows any Throwable, including the checked ClassNotFoundException
            // from Class.forName, without this method declaring it.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Byte length of the most recent decoded buffer; -1 until the first decode, which keeps
     * concealment off because the size of a filler frame is unknown.
     */
    private int _lastFrameLength;
    /**
     * Sequence number of the last packet given to processPacket; -1 means none yet, so the first
     * packet reports no loss.
     */
    private int _lastSequenceNumber;

    private Link _link;

    /**
     * Gets the link from which RTP frames will be received.
     */
    public Link getLink()
    {
        return _link;
    }
    private void setLink(
        Link value)
    {
        _link = value;
    }

    private Stream _negotiatedStream;

    /**
     * Gets the negotiated stream from which RTP frames will be received.
     */
    public Stream getNegotiatedStream()
    {
        return _negotiatedStream;
    }
    private void setNegotiatedStream(
        Stream value)
    {
        _negotiatedStream = value;
    }

    /**
     * Created once in the constructor so that stop removes the same instances that start added.
     */
    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;
    /**
     * Receives RTCP packets through enqueueRtcpPackets; may be null, in which case RTCP is only
     * given to the codecs.
     */
    private RemoteAudioRenderProvider _renderProvider;

    /**
     * Gets a reference to the linked render provider.
     */
    public RemoteAudioRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }
    private void setRenderProvider(
        RemoteAudioRenderProvider value)
    {
        _renderProvider = value;
    }

    private AudioStream _stream;

    /**
     * Gets the stream from which RTP frames will be received.
     */
    public AudioStream getStream()
    {
        return _stream;
    }
    private void setStream(
        AudioStream value)
    {
        _stream = value;
    }

    /**
     * Only RTP packets whose stream index equals this value are captured.
     */
    private int _streamIndex;

    /**
     * Gets the stream index from which RTP frames will be received.
     */
    public int getStreamIndex()
    {
        return _streamIndex;
    }
    private void setStreamIndex(
        int value)
    {
        _streamIndex = value;
    }

    /**
     * Class constructor.
     * @param link A link from which RTP frames will be received.
     * @param negotiatedStream A negotiated stream to which RTP frames will be received.
     * @param stream A stream from which RTP frames will be received.
     * @param streamIndex The index of the stream from which RTP frames will be received.
     * @param codecs The codecs.
     * @param renderProvider A render provider.
     */
    public RemoteAudioCaptureProvider(
        Link link,
        Stream negotiatedStream,
        AudioStream stream,
        int streamIndex,
        AudioCodec[] codecs,
        RemoteAudioRenderProvider renderProvider,
        int jitterBufferLength,
        int jitterBufferMaxLength)
    {
        {
            _codecHash = new HashMap<String, AudioCodec>();
            _jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
            _lastFrameLength = -1;
            _lastSequenceNumber = -1;
        }
        setLink(link);
        setNegotiatedStream(negotiatedStream);
        setStream(stream);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);
        // codecs must be non-null; an empty array leaves both maps empty, so every packet skips
        // buffering and receivePacket drops it for lack of a codec. A repeated payload type
        // replaces the earlier entry in both maps.
        for (AudioCodec codec  : codecs)
        {
            MapUtil.ensureMap(_codecHash).put(IntegerFormatter.integerToString(codec.getPayloadType()), codec);
            // Each jitter buffer uses its codec's clock rate to turn RTP timestamp spans into
            // milliseconds.
            MapUtil.ensureMap(_jitterBufferHash).put(IntegerFormatter.integerToString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("audio", codec.getClockRate(), jitterBufferLength, jitterBufferMaxLength));
        }
        {
            // owner captures this for the two anonymous handlers below.
            final RemoteAudioCaptureProvider owner = this;
            _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>()
            {
                @Override
                public void invoke(final LinkReceiveRTPArgs e)
                {
                    try
                    {
                        owner.onLinkReceiveRTP(e);
                    }
                    catch (Exception __ex)
                    {
                    }
                }
            };
            _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>()
            {
                @Override
                public void invoke(final LinkReceiveRTCPArgs e)
                {
                    try
                    {
                        owner.onLinkReceiveRTCP(e);
                    }
                    catch (Exception __ex)
                    {
                    }
                }
            };
        }
    }

    /**
     * Initialize the provider with the provided initialize arguments.
     */
    @Override
    public void initialize(
        AudioCaptureInitializeArgs args)
    {

    }

    /**
     * Start the provider.
     */
    @Override
    public boolean start()
    {
        // Requires a non-null link; a null link throws NullPointerException here.
        getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        return true;
    }

    /**
     * Stop the provider.
     */
    @Override
    public void stop()
    {
        // Removes the same handler instances that start added.
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }

    /**
     * Destroy the provider.
     */
    @Override
    public void destroy()
    {
        try
        {
            // Each codec is destroyed on its own; a failure is logged and the loop moves on to the
            // rest.
            for (AudioCodec codec  : this.getCodecs())
            {
                // Reflection-built array, as in getDeviceNames.
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                formatArgs[0] = codec.getKey();
                AppLog.infoFormat2("Destroying audio decoder: {0}", formatArgs);
                try
                {
                    codec.destroyInternal();
                }
                catch (Exception ex)
                {
                    AppLog.error2(StringUtils.format("Could not destroy audio decoder: {0}", codec.getKey()), ex);
                }
            }
        }
        catch (Throwable undeclared)
        {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Handle incoming RTCP frames.
     */
    @SuppressWarnings("all")
    private void onLinkReceiveRTCP(
        LinkReceiveRTCPArgs args)
    {
        try
        {
            // args.getStream() must be non-null.
            StreamType type = args.getStream().getType();
            // A null type never matches because StreamType.Audio is not null. Unlike RTP, there is
            // no stream-index check, so RTCP from any audio stream on the link reaches these
            // codecs.
            if (type == null ? type == StreamType.Audio : type.equals(StreamType.Audio))
            {
                // Muting stops RTCP processing by the codecs, but the packets are still queued on
                // the render provider.
                if (!super.getIsMuted())
                {
                    for (AudioCodec codec  : this.getCodecs())
                    {
                        codec.processRTCP(args.getPackets());
                    }
                }
                if (this.getRenderProvider() != null)
                {
                    this.getRenderProvider().enqueueRtcpPackets(args.getPackets());
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not capture remote audio RTCP frame.", ex);
        }
    }

    /**
     * Handle incoming RTP frames.
     */
    @SuppressWarnings("all")
    private void onLinkReceiveRTP(
        LinkReceiveRTPArgs args)
    {
        try
        {
            StreamType type = args.getStream().getType();
            // A packet is captured only when all three hold: not muted, audio type, and a matching
            // stream index; any other packet is ignored.
            if (!super.getIsMuted() && (type == null ? type == StreamType.Audio : type.equals(StreamType.Audio)) && args.getStreamIndex() == this.getStreamIndex())
            {
                Holder<RemoteCaptureJitterBuffer> jitterBufferHolder;
                jitterBufferHolder = new Holder<RemoteCaptureJitterBuffer>(null);
                boolean tryGetResult;
                // tryGetValue fills the holder only when the payload type's string key is present.
                tryGetResult = MapUtil.tryGetValue(_jitterBufferHash, ByteText.byteToString(args.getPacket().getPayloadType()), jitterBufferHolder);
                RemoteCaptureJitterBuffer jitterBuffer;
                jitterBuffer = jitterBufferHolder.getValue();
                if (tryGetResult)
                {
                    // push returns false for a packet older than the last one released; that
                    // packet is not buffered, but pull still runs so that ready packets keep
                    // flowing.
                    if (!jitterBuffer.push(args.getPacket()))
                    {
                        AppLog.debug3("Discarding late audio packet.");
                    }
                    // pull can return no packets or several, in sequence order, once the buffered
                    // span exceeds the buffer length.
                    for (RTPPacket packet  : jitterBuffer.pull())
                    {
                        this.processPacket(packet);
                    }
                }
                else
                {
                    // With no jitter buffer for this payload type, the packet is processed at
                    // once, in arrival order.
                    this.processPacket(args.getPacket());
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not capture remote audio frame.", ex);
        }
    }

    private void processPacket(
        RTPPacket packet) throws ClassNotFoundException
    {
        // determine and fill in lost packets
        int lostPacketCount;
        // Runs for every packet, so the next gap is measured from this one.
        lostPacketCount = this.updateSequenceNumber(packet);
        // Example: last sequence 100, packet 103, delta 3, so 2 are lost; if the last decoded
        // frame was 1920 bytes, two zero-filled 1920-byte buffers are raised before the packet.
        // Nothing is added before the first decode.
        if ((lostPacketCount > 0) && !this.getDisablePLC() && (_lastFrameLength > -1))
        {
            // fill in lost packets with empty buffers
            String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            formatArgs[0] = IntegerFormatter.integerToString(lostPacketCount);
            AppLog.infoFormat2("Adding {0} frames of loss concealment to incoming audio stream. Packet sequence violated.", formatArgs);
            for (int i = 0; i < lostPacketCount; i++)
            {
                // Each filler is a zero-filled array the size of the last decoded buffer.
                super.raiseFrame(new AudioBuffer(new byte[_lastFrameLength]));
            }
        }
        // receive packet
        this.receivePacket(packet);
    }

    /**
     * Handle a received packet.
     */
    @SuppressWarnings("all")
    private void receivePacket(
        RTPPacket packet)
    {
        Holder<AudioCodec> codecHolder;
        codecHolder = new Holder<AudioCodec>(null);
        boolean tryGetResult;
        // A payload type with no codec causes the packet to be dropped without logging.
        tryGetResult = MapUtil.tryGetValue(_codecHash, ByteText.byteToString(packet.getPayloadType()), codecHolder);
        AudioCodec codec;
        codec = codecHolder.getValue();
        if (tryGetResult)
        {
            byte[] data;
            // A null result from depacketize raises nothing.
            data = codec.depacketize(packet);
            if (data != null)
            {
                if (this.getBypassDecode())
                {
                    super.raiseFrame(new AudioBuffer(data));
                }
                else
                {
                    AudioBuffer buffer;
                    // A null result from decodeInternal raises nothing and leaves _lastFrameLength
                    // unchanged.
                    buffer = codec.decodeInternal(data);
                    if (buffer != null)
                    {
                        // Recorded so that processPacket can size its filler frames.
                        _lastFrameLength = buffer.getLength();
                        // Any previous buffers are raised in their listed order, before the buffer
                        // itself.
                        if (buffer.getPreviousBuffers() != null)
                        {
                            for (AudioBuffer item  : buffer.getPreviousBuffers())
                            {
                                super.raiseFrame(item);
                            }
                        }
                        super.raiseFrame(buffer);
                    }
                }
            }
        }
    }

    /**
     * Returns the number of frames missing since the last sequence number.
     */
    private int updateSequenceNumber(
        RTPPacket packet)
    {
        int missingFrames;
        missingFrames = 0;
        if (_lastSequenceNumber > -1)
        {
            // A delta of 1 means consecutive packets. A delta of 0 or less, from a reordered or
            // repeated packet, gives 0 or a negative count, and processPacket adds nothing.
            missingFrames = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber) - 1;
        }
        // Updated even for a late packet, which then becomes the reference for the next gap.
        _lastSequenceNumber = packet.getSequenceNumber();
        return missingFrames;
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decodeString(int offset, int valueShift, int lengthShift)
    {
        // Builds a fixed-length byte string. The first byte is the starting value, and each later
        // byte adds the next table byte plus 2 to the previous one. With all-zero arguments it is
        // 16 bytes long and reads table indexes 4 to 18.
        int length = 16 - lengthShift * 2;
        int outIndex = -1;
        int value = valueShift * 4 + 106;
        byte[] table = encryptedStrings;
        int sourceIndex = 3 - offset * 2;
        byte[] result = new byte[length];
        int lastIndex = length - 1;
        if (table == null)
        {
            value = value + lastIndex + 2;
        }
        while (true)
        {
            outIndex++;
            result[outIndex] = (byte) value;
            if (outIndex == lastIndex)
            {
                // new String(bytes, 0) maps each byte to a char from 0 to 255 with a zero high
                // byte.
                return new String(result, 0);
            }
            sourceIndex++;
            value = value + table[sourceIndex] + 2;
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original Throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
