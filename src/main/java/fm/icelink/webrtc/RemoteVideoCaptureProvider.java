/*
 * Turns one remote peer's video stream, received over a Link, into frames raised through the
 * VideoCaptureProvider base. start registers RTP and RTCP handlers on the link and stop removes
 * them. RTP packets for the matching stream index go through a per-payload-type jitter buffer. RED
 * packets are then sent to a FecReceiver, which hands recovered packets back to the codec path.
 * Other packets go straight to the codec path, which depacketizes each packet and either decodes
 * it or passes the encoded bytes through. Sequence gaps and decoder key-frame needs trigger
 * Picture Loss Indication requests, throttled through a static timestamp that every instance
 * shares.
 */
package fm.icelink.webrtc;

import fm.Holder;
import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.ByteText;
import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.PictureLossIndicationPacket;
import app.core.StringUtils;

class RemoteVideoCaptureProvider extends VideoCaptureProvider
{   
    @Override
    public void destroy()
    {
        try
        {
            // Each codec is torn down on its own, so one failing decoder is logged and the loop
            // goes on to the rest.
            for (VideoCodec codec : getCodecs())
            {
                // The one-element log-argument array is created by reflection from the class that
                // decodeString names and cast to String[]. A ClassNotFoundException from
                // Class.forName lands in the outer catch.
                String[] infoArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                infoArgs[0] = codec.getKey();
                AppLog.infoFormat("Destroying video decoder: {0}", infoArgs);
                try
                {
                    codec.destroyInternal();
                }
                catch (Exception ex)
                {
                    AppLog.error(StringUtils.format("Could not destroy video decoder: {0}", (Object)codec.getKey()), ex);
                }
            }
        }
        catch (Throwable thrown)
        {
            // Checked throwables, such as ClassNotFoundException, leave unchanged through rethrow,
            // although destroy declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Recovered packets come in here from the FecReceiver and go straight to receivePacket. They
     * skip the jitter buffer and updateSequenceNumber, so they never move _lastSequenceNumber.
     */
    private void fecReceiverCallback(FecRawPacket fecPacket) throws Exception 
    {
        RTPPacket packet = RTPPacket.parseBytes(fecPacket.getData(), fecPacket.getLength());

        if (packet != null)
        {
            receivePacket(packet);
        }
    }
    
    private boolean _bypassDecode;
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }

    private VideoCodec[] _codecs;
    public VideoCodec[] getCodecs()
    {
        return _codecs;
    }
    
    @Override
    public String[] getDeviceNames() throws ClassNotFoundException
    {
        // With no link the result is an empty array; otherwise it holds one name, the link's peer
        // id.
        if (getLink() == null)
        {
            return (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0);
        }
        else
        {
            String[] names = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            names[0] = getLink().getPeerId();
            return names;
        }
    }

    private boolean _disablePLI;
    public boolean getDisablePLI()
    {
        return _disablePLI;
    }

    @Override
    public int getFrontDeviceNumber()
    {
        return 0;
    }
    
    @Override
    public String getLabel()
    {
        try
        {
            // Encoding names are joined in codec order, so codecs VP8 and H264 give "Remote Video
            // Capture (VP8, H264)".
            ArrayList<String> codecNames = new ArrayList<String>();
            for (VideoCodec codec : getCodecs())
            {
                codecNames.add(codec.getEncodingName());
            }
            return StringUtils.format("Remote Video Capture ({0})", (Object)StringUtils.join(", ", codecNames.toArray((String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0))));
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    
    private Link _link;
    public Link getLink()
    {
        return _link;
    }

    private Stream _negotiatedStream;
    public Stream getNegotiatedStream()
    {
        return _negotiatedStream;
    }
    
    @Override
    public Object getPreviewControl()
    {
        return null;
    }
    
    @Override
    public int getRearDeviceNumber()
    {
        return 0;
    }

    private RemoteVideoRenderProvider _renderProvider;
    public RemoteVideoRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }
    
    private VideoStream _stream;
    public VideoStream getStream()
    {
        return _stream;
    }

    private int _streamIndex;
    public int getStreamIndex()
    {
        return _streamIndex;
    }
    
    @Override
    public void initialize(VideoCaptureInitializeArgs args)
    {
    }
    
    private void onLinkReceiveRTCP(LinkReceiveRTCPArgs args)
    {
        try
        {
            StreamType type = args.getStream().getType();
            // When type is null this compares by reference, so a null type passes only if
            // StreamType.Video is itself null.
            if (type == null ? type == StreamType.Video : type.equals(StreamType.Video))
            {
                // Codecs see RTCP only while unmuted, but the render provider gets every video
                // RTCP batch, muted or not. Unlike the RTP path, there is no stream index check
                // here.
                if (!super.getIsMuted())
                {
                    for (VideoCodec codec : getCodecs())
                    {
                        codec.processRTCP(args.getPackets());
                    }
                }

                if (getRenderProvider() != null)
                {
                    getRenderProvider().enqueueRtcpPackets(args.getPackets());
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Could not capture remote video RTCP frame.", ex);
        }
    }
    
    private void onLinkReceiveRTP(LinkReceiveRTPArgs args)
    {
        try
        {            
            StreamType type = args.getStream().getType();
            // All three conditions must hold: not muted, a video stream, and the same stream index
            // this provider was built for. Anything else is dropped silently.
            if (!super.getIsMuted() && (type == null ? type == StreamType.Video : type.equals(StreamType.Video)) && 
                args.getStreamIndex() == getStreamIndex())
            {
                Holder<RemoteCaptureJitterBuffer> jitterBufferHolder = new Holder<RemoteCaptureJitterBuffer>(null);
                // Keys are the payload type as text. The constructor stores them with
                // IntegerFormatter.integerToString, so ByteText.byteToString must produce the same
                // text or the lookup misses.
                boolean jitterBufferExists = MapUtil.tryGetValue(_jitterBufferHash, ByteText.byteToString(args.getPacket().getPayloadType()), jitterBufferHolder);
                RemoteCaptureJitterBuffer jitterBuffer = jitterBufferHolder.getValue();

                // The constructor gives every codec payload type a jitter buffer. A payload type
                // with no buffer therefore has no codec either, and it goes directly to
                // processPacket.
                if (jitterBufferExists)
                {
                    // A rejected push is only logged; pull still runs, so packets the buffer
                    // already holds and now releases are still processed.
                    if (!jitterBuffer.push(args.getPacket()))
                    {
                        AppLog.debug("Discarding late video packet.");
                    }                

                    for (RTPPacket packetToProcess : jitterBuffer.pull())
                    {
                        processPacket(packetToProcess);
                    }
                }
                else
                {
                    processPacket(args.getPacket());
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Could not capture remote video frame.", ex);
        }
    }

    private void processPacket(RTPPacket packet) throws Exception 
    {
        // The gap check runs before the RED split, so it counts RED packets and media packets in
        // the same sequence space.
        int packetDelta = updateSequenceNumber(packet);

        // Any positive gap requests a key frame unless PLI is disabled. For example, 103 arriving
        // right after 100 gives a gap of 2.
        if (packetDelta > 0 && !getDisablePLI())
        {
            sendPLI(packet.getSynchronizationSource(), "Packet sequence violated.");
        }
       
        // _redPayloadType stays 0 when no codec has the RED encoding name.
        if (packet.getPayloadType() == _redPayloadType)
        {
            try 
            {
                byte[] packetBytes = packet.getBytes();

                // FEC is processed only after the RED packet was added. Packets recovered by
                // processReceivedFec come back through fecReceiverCallback.
                if (!_fecReceiver.addReceivedRedPacket(RTPPacket.getHeaderLength(), packet.getSequenceNumber(), packetBytes, ArrayUtil.lengthOf(packetBytes), _fecPayloadType))
                {
                    AppLog.warn("Could not add received RED packet for video stream.");
                }
                else if (!_fecReceiver.processReceivedFec())
                {
                    AppLog.warn("Could not process received FEC for video stream.");
                }
            }
            catch (Exception ex) 
            {
                AppLog.error("An exception occurred while processing a RED packet.", ex);
            }
        }
        else 
        {
            receivePacket(packet);
        }
    }

    private void receivePacket(RTPPacket packet) throws Exception
    {
        Holder<VideoCodec> codecHolder = new Holder<VideoCodec>(null);
        // The lookup uses the same payload-type text keys as the jitter buffer map. A packet whose
        // type has no codec is dropped silently.
        boolean codecExists = MapUtil.tryGetValue(_codecHash, ByteText.byteToString(packet.getPayloadType()), codecHolder);
        VideoCodec codec = codecHolder.getValue();

        if (codecExists)
        {
            byte[] encodedBuffer = codec.depacketize(packet);

            // A null from depacketize raises nothing and sends no PLI for this packet.
            if (encodedBuffer != null)
            {
                if (getBypassDecode())
                {
                    // In bypass mode the encoded bytes are wrapped in a buffer with width and
                    // height 0 and raised without decoding.
                    super.raiseFrame(new VideoBuffer(0, 0, new VideoPlane(encodedBuffer)));
                }
                else 
                {
                    VideoBuffer decodedBuffer = codec.decodeInternal(encodedBuffer);

                    if (decodedBuffer != null)
                    {
                        // Buffers the decoder returns as previous are raised before the current
                        // one, so frames leave in decode order.
                        if (decodedBuffer.getPreviousBuffers() != null)
                        {
                            for (VideoBuffer previousBuffer : decodedBuffer.getPreviousBuffers())
                            {
                                super.raiseFrame(previousBuffer);
                            }
                        }

                        super.raiseFrame(decodedBuffer);
                    }

                    // This check also runs when decoding returned null, so a decoder that needs a
                    // key frame can ask for one before it yields any output.
                    if (codec.decoderNeedsKeyFrame())
                    {
                        sendPLI(packet.getSynchronizationSource(), "Decoder needs keyframe.");
                    }
                }
            }
        }
    }        
    
    public RemoteVideoCaptureProvider(Link link, Stream negotiatedStream, VideoStream stream, int streamIndex, VideoCodec[] codecs, 
        RemoteVideoRenderProvider renderProvider, int jitterBufferDelayMin, int jitterBufferDelayMax)
    {
        final RemoteVideoCaptureProvider outer = this;

        setLink(link);
        setNegotiatedStream(negotiatedStream);
        setStream(stream);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);

        // Both maps are keyed by the payload type as text. A later codec with the same payload
        // type replaces the earlier one in both maps.
        for (VideoCodec codec : codecs)
        {
            MapUtil.ensureMap(_codecHash).put(IntegerFormatter.integerToString(codec.getPayloadType()), codec);
            MapUtil.ensureMap(_jitterBufferHash).put(IntegerFormatter.integerToString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("video", codec.getClockRate(), jitterBufferDelayMin, jitterBufferDelayMax));

            String encodingName = StringUtils.toLower(codec.getEncodingName());
            // Encoding names are lower-cased on both sides, so the RED match ignores case; the FEC
            // match below works the same way.
            if (encodingName == null ? encodingName == StringUtils.toLower(VideoStream.getRedEncodingName()) : encodingName.equals(StringUtils.toLower(VideoStream.getRedEncodingName())))
            {
                _redPayloadType = codec.getPayloadType();
            }

            String fecEncodingName = StringUtils.toLower(codec.getEncodingName());
            if (fecEncodingName == null ? fecEncodingName == StringUtils.toLower(VideoStream.getUlpFecEncodingName()) : fecEncodingName.equals(StringUtils.toLower(VideoStream.getUlpFecEncodingName())))
            {
                _fecPayloadType = codec.getPayloadType();
            }
        }

        // The handlers are built once so start and stop add and remove the same instances.
        // Exceptions inside the link handlers are swallowed; FEC callback exceptions are logged.
        _fecReceiver = new FecReceiver(new SingleAction<FecRawPacket>() { @Override public void invoke(FecRawPacket fecPacket) { try { outer.fecReceiverCallback(fecPacket); } catch (Exception ex) { AppLog.error("Could not capture recovered remote video frame.", ex); } } });
        // Catching here keeps a handler exception from reaching the link's event dispatch.
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() { @Override public void invoke(LinkReceiveRTPArgs rtpArgs) { try { outer.onLinkReceiveRTP(rtpArgs); } catch (Exception ex) { } } };
        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() { @Override public void invoke(LinkReceiveRTCPArgs rtcpArgs) { try { outer.onLinkReceiveRTCP(rtcpArgs); } catch (Exception ex) { } } };
    }

    /**
     * Static, so every instance shares one throttle window: a PLI from one provider holds back
     * PLIs from all the others until the interval has passed.
     */
    private static long _lastPLITimestamp = -1;
    void sendPLI(long mediaSourceSynchronizationSource, String reason) throws Exception
    {
        long nowTicks = DateUtils.toTicks(DateUtils.now());
        long lastTicks = _lastPLITimestamp;

        // Throttle PLIs to at most one per 10,000,000 ticks.
        if (lastTicks == -1 || nowTicks - lastTicks > 10000000L)
        {
            String[] infoArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            infoArgs[0] = reason;
            AppLog.infoFormat("Sending PLI for video stream. {0}", infoArgs);

            RTCPPacket[] packets = new RTCPPacket[1];
            PictureLossIndicationPacket packet = new PictureLossIndicationPacket();
            packet.setMediaSourceSynchronizationSource(mediaSourceSynchronizationSource);
            packets[0] = packet;

            // The timestamp is set only after sendRTCP returns. If sending throws, the next call
            // may try again at once.
            getLink().sendRTCP(getStream(), packets);
            _lastPLITimestamp = nowTicks;
        }
    }

    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }
    
    private void setCodecs(VideoCodec[] value)
    {
        _codecs = value;
    }

    public void setDisablePLI(boolean value)
    {
        _disablePLI = value;
    }

    private void setLink(Link value)
    {
        _link = value;
    }

    private void setNegotiatedStream(Stream value)
    {
        _negotiatedStream = value;
    }

    private void setRenderProvider(RemoteVideoRenderProvider value)
    {
        _renderProvider = value;
    }

    private void setStream(VideoStream value)
    {
        _stream = value;
    }
    
    private void setStreamIndex(int value)
    {
        _streamIndex = value;
    }

    @Override
    public boolean start()
    {
        // These handler instances are the ones built in the constructor, so stop can remove
        // exactly what start added. start always reports success.
        getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        return true;
    }

    @Override
    public void stop()
    {
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }
    
    private int updateSequenceNumber(RTPPacket packet)
    {
        int sequenceDelta = 0;
        // The first packet only seeds the state and returns 0. Later, the delta minus one is the
        // number of skipped packets: a delta of 1 gives 0, a delta of 3 gives 2.
        if (_lastSequenceNumber > -1)
        {
            sequenceDelta = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber) - 1;
        }
        _lastSequenceNumber = packet.getSequenceNumber();
        return sequenceDelta;
    }
        
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private HashMap<String, VideoCodec> _codecHash = new HashMap<String, VideoCodec>();
    private HashMap<String, RemoteCaptureJitterBuffer> _jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
    /**
     * -1 means no packet has been seen yet.
     */
    private int _lastSequenceNumber = -1;
    private int _redPayloadType;
    /**
     * Passed to the FecReceiver with each RED packet. It stays 0 when no codec has the ULPFEC
     * encoding name.
     */
    private int _fecPayloadType;
    private FecReceiver _fecReceiver;

    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

    private static final byte[] encodedStrings = new byte[] { 6, 15, -121, 50, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9 };

    private static int decodeSeed = 129;

    // Decodes an obfuscated string from encodedStrings.
    private static String decodeString(int stringIndex, int sizeIndex, int seedIndex)
    {
        // With all indices 0, reading starts at offset 4 with seed 106 and builds 16 bytes.
        int i = (stringIndex * 4) + 4;
        int sum = 0;
        byte[] source = encodedStrings;
        int size = 16 - (sizeIndex * 4);
        int seed = (seedIndex * 4) + 106;
        byte[] bytes = new byte[size];

        if (source == null)
        {
            i++;
            seed = seed - size + 2;
        }

        while (true)
        {
            // Each byte after the first is the previous seed minus the next source byte plus 2.
            // The deprecated String constructor with high byte 0 maps each byte to one char.
            bytes[sum++] = (byte)(seed);
            if (sum == size)
            {
                return new String(bytes, 0);
            }
            byte c2 = source[i];
            i++;
            seed = seed - c2 + 2;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
