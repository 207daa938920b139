/*
 * Receives RTP and RTCP traffic from a link and turns the application-type packets into
 * data-channel buffers. The constructor indexes the codecs by payload type and builds two
 * handlers. start attaches those handlers to the link and stop detaches them. Each RTP packet on
 * the matching stream index is matched to a codec by its payload type, then depacketized, decoded
 * and raised as a frame. RTCP packets go to every codec and are also queued on the paired render
 * provider.
 */
package fm.icelink.webrtc;

import fm.Holder;
import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.StreamType;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.ByteText;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.StringUtils;

/**
 * Captures data-channel frames from an ICE link.
 */
class RemoteDataChannelCaptureProvider extends DataChannelCaptureProvider
{
    /**
     * Every configured codec; getLabel, the RTCP handler and destroy walk all of them, while RTP
     * decoding reaches them only through _codecHash.
     */
    private DataChannelCodec[] _codecs;
    public DataChannelCodec[] getCodecs()
    {
        return _codecs;
    }
    private void setCodecs(DataChannelCodec[] value)
    {
        _codecs = value;
    }

    /**
     * Keys are the decimal text of each codec's payload type, so the RTP lookup must format the
     * packet's payload type the same way for a match; a codec with a repeated payload type
     * replaces the earlier entry.
     */
    private java.util.HashMap<String, DataChannelCodec> _codecHash = new java.util.HashMap<String, DataChannelCodec>();

    @Override
    public String getLabel() throws java.lang.ClassNotFoundException
    {
        java.util.ArrayList<String> encodingNames = new java.util.ArrayList<String>();
        for (DataChannelCodec codec : getCodecs())
        {
            encodingNames.add(codec.getEncodingName());
        }

        // Joins the encoding names with ", " inside the label, e.g. codecs named A and B give
        // "Remote Data Channel Capture (A, B)"; the array type comes from the class named by
        // decodeString.
        return StringUtils.format("Remote Data Channel Capture ({0})", (Object)StringUtils.join(", ", (String[])encodingNames.toArray((Object[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0))));
    }

    private Link _link;

    /**
     * Gets the associated link.
     */
    public Link getLink()
    {
        return _link;
    }

    private void setLink(Link value)
    {
        _link = value;
    }

    private int _streamIndex;

    /**
     * Gets the associated stream index.
     */
    public int getStreamIndex()
    {
        return _streamIndex;
    }

    private void setStreamIndex(int value)
    {
        _streamIndex = value;
    }

    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

    private RemoteDataChannelRenderProvider _renderProvider;
    /**
     * Gets the associated render provider.
     */
    public RemoteDataChannelRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }
    private void setRenderProvider(RemoteDataChannelRenderProvider value)
    {
        _renderProvider = value;
    }

    public RemoteDataChannelCaptureProvider(Link link, int streamIndex, DataChannelCodec[] codecs, RemoteDataChannelRenderProvider renderProvider)
    {
        this.setLink(link);
        this.setStreamIndex(streamIndex);
        this.setCodecs(codecs);
        this.setRenderProvider(renderProvider);

        for (DataChannelCodec codec : codecs)
        {
            MapUtil.ensureMap(this._codecHash).put(IntegerFormatter.integerToString(codec.getPayloadType()), codec);
        }

        // Inside the anonymous handlers "this" would be the handler itself, so the provider is
        // captured here to reach its private callbacks.
        final RemoteDataChannelCaptureProvider provider = this;

        // Built once and kept in fields so stop can remove the very instances that start added;
        // the empty catch keeps exceptions out of the link's event loop.
        this._onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
            public void invoke(LinkReceiveRTPArgs args) {
                try
                {
                    provider.onLinkReceiveRTP(args);
                }
                catch (Exception ex)
                {
                }
            }
        };

        this._onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
            public void invoke(LinkReceiveRTCPArgs args) {
                try
                {
                    provider.onLinkReceiveRTCP(args);
                }
                catch (Exception ex)
                {
                }
            }
        };
    }

    @Override
    public void initialize(DataChannelCaptureInitializeArgs args)
    {
    }

    @Override
    public void start()
    {
        // Calling start twice without stop subscribes the same handlers again.
        this.getLink().addOnReceiveRTP(this._onLinkReceiveRTPEvent);
        this.getLink().addOnReceiveRTCP(this._onLinkReceiveRTCPEvent);
    }

    @Override
    public void stop()
    {
        this.getLink().removeOnReceiveRTP(this._onLinkReceiveRTPEvent);
        this.getLink().removeOnReceiveRTCP(this._onLinkReceiveRTCPEvent);
    }

    /**
     * Unlike RTP, RTCP is filtered only by stream type, not by stream index, so the codecs and the
     * render provider see feedback from every application stream on the link.
     */
    private void onLinkReceiveRTCP(LinkReceiveRTCPArgs args)
    {
        try
        {
            StreamType type = args.getStream().getType();
            // Null-safe equality: a null type is compared by reference with
            // StreamType.Application.
            if (type == null ? type == StreamType.Application : type.equals(StreamType.Application))
            {
                for (DataChannelCodec codec : this.getCodecs())
                {
                    codec.processRTCP(args.getPackets());
                }

                // Queued packets are consumed later by the render provider's render call.
                if (this.getRenderProvider() != null)
                {
                    this.getRenderProvider().enqueueRtcpPackets(args.getPackets());
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Could not capture remote data channel RTCP frame.", ex);
        }
    }

    private void onLinkReceiveRTP(LinkReceiveRTPArgs args)
    {
        try
        {
            StreamType type = args.getStream().getType();
            // Both checks must pass; packets from other stream types or other stream indexes are
            // ignored.
            if ((type == null ? type == StreamType.Application : type.equals(StreamType.Application)) && args.getStreamIndex() == this.getStreamIndex())
            {
                Holder<DataChannelCodec> codecHolder = new Holder<DataChannelCodec>(null);
                // On a hit the codec lands in codecHolder; with no codec for the payload type,
                // found is false and the packet is skipped.
                boolean found = MapUtil.tryGetValue(this._codecHash, ByteText.byteToString(Byte.valueOf(args.getPacket().getPayloadType())), codecHolder);
                DataChannelCodec codec = codecHolder.getValue();
                if (found)
                {
                    byte[] frame = codec.depacketize(args.getPacket());
                    // A null frame means depacketize produced nothing to decode from this packet,
                    // so nothing is raised.
                    if (frame != null)
                    {
                        DataChannelBuffer buffer = codec.decodeInternal(frame, args.getPacket());
                        if (buffer != null)
                        {
                            // Goes through the base class so its frame listeners receive the
                            // decoded buffer.
                            super.raiseFrame(buffer);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Could not capture remote data channel frame.", ex);
        }
    }

    @Override
    public void destroy() throws java.lang.ClassNotFoundException
    {
        // Each codec is destroyed in turn; a failure is logged and the loop moves on to the next
        // codec.
        for (DataChannelCodec codec : this.getCodecs())
        {
            String[] logArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            logArgs[0] = codec.getKey();
            AppLog.infoFormat("Destroying data-channel decoder: {0}", logArgs);

            try
            {
                codec.destroyInternal();
            }
            catch (Exception ex)
            {
                AppLog.error(StringUtils.format("Could not destroy data-channel decoder: {0}", codec.getKey()), ex);
            }
        }
    }

private static final byte[] encodedStrings = new byte[] { 88,33,-68,-99,11,-19,23,53,-60,13,-11,9,59,-35,-31,4,11,-3,9 };
private static int stringKey = 47;

// Decodes an embedded string from encodedStrings.
private static String decodeString(int index, int offset, int length) {
    // Builds length * 2 + 16 bytes; the first byte is 106 - index * 4 and each later byte adds 2
    // and subtracts the next table byte, read from position 4 - offset * 3 onward.
    int position = 0;
    int byteIndex = 3 - offset * 3;
    int value = 106 - index * 4;
    int size = length * 2 + 16;
    byte[] data = encodedStrings;
    byte[] decoded = new byte[size];
    int last = size - 1;
    if (data == null) {
        value = value + -byteIndex + 2;
    }
    while (true) {
        byteIndex++;
        decoded[position] = (byte) value;
        if (position == last) {
            // This String constructor maps each byte to a char with a zero high byte.
            return new String(decoded, 0);
        }
        position++;
        value = value + -data[byteIndex] + 2;
    }
}

}
