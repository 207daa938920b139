/*
 * Takes locally rendered audio buffers, packetizes them with a codec created from the
 * registration, and sends the RTP packets on the link's stream, numbering any packet the
 * packetizer left unnumbered. Each packet may be dropped, or held for a random delay, according to
 * the configured probabilities, which the base class evaluates. Held packets are sent by later
 * sendPacket calls once due. A lock-guarded RTCP queue is filled through enqueueRtcpPackets and
 * emptied by dequeueRtcpPackets.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.AppLog;
import app.core.DateUtils;
import app.core.ListAccess;
import app.core.RandomUtil;
import app.core.StringUtils;
import app.core.SyncRandom;

/**
     * Provides a view-less facility to render remote audio frames.
     */
@SuppressWarnings("all")
class RemoteAudioRenderProvider extends AudioRenderProvider
{
    /**
     * Byte table walked by decodeString.
     */
    private static final byte[] encryptedStrings = {98, 68, -119, -70, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int decodeSeed = 125;

    /**
     * Created in the constructor; it stays null if creation fails, and then render sends nothing
     * and destroy does nothing.
     */
    private AudioCodec _packetizer;

    private int __dropPacketProbability;

    /**
     * Gets or sets the packet drop probability.
     */
    public int getDropPacketProbability()
    {
        return __dropPacketProbability;
    }
    public void setDropPacketProbability(
        int value)
    {
        // Zero turns dropping off: sendPacket then never calls shouldDropPacket.
        __dropPacketProbability = RandomUtil.max(RandomUtil.min(value, 100), 0);
    }

    private int __delayPacketProbability;

    /**
     * Gets or sets the packet delay probability on a scale of zero to 100.
     */
    public int getDelayPacketProbability()
    {
        return __delayPacketProbability;
    }
    public void setDelayPacketProbability(
        int value)
    {
        // Zero sends every packet at once without calling shouldDelayPacket.
        __delayPacketProbability = RandomUtil.max(RandomUtil.min(value, 100), 0);
    }

    private int __delayPacketMaximum;

    /**
     * Gets or sets the number of milliseconds packets may be delayed (if so indicated).
     */
    public int getDelayPacketMaximum()
    {
        return __delayPacketMaximum;
    }
    public void setDelayPacketMaximum(
        int value)
    {
        // Milliseconds; sendPacket multiplies the chosen delay by 10000 to compare it with
        // DateUtils ticks.
        __delayPacketMaximum = RandomUtil.max(value, 0);
    }

    /**
     * When true, the raw buffer data is packetized as a single item instead of the registration's
     * encoded data.
     */
    private boolean _bypassEncode;

    /**
     * Gets or sets a value indicating whether to bypass encoding.
     */
    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }
    public void setBypassEncode(
        boolean value)
    {
        _bypassEncode = value;
    }

    private Conference _conference;

    /**
     * Gets the conference.
     */
    public Conference getConference()
    {
        return _conference;
    }
    private void setConference(
        Conference value)
    {
        _conference = value;
    }

    private StreamFormat _format;

    /**
     * Gets the stream format.
     */
    public StreamFormat getFormat()
    {
        return _format;
    }
    private void setFormat(
        StreamFormat value)
    {
        _format = value;
    }

    private Link _link;

    /**
     * Gets the link on which outgoing RTP frames will be sent.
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

    /**
     * Next sequence number for unnumbered packets; wraps from 65535 to 0.
     */
    private int _sendSequenceNumber;
    private AudioRegistration _registration;

    /**
     * Gets the registration.
     */
    public AudioRegistration getRegistration()
    {
        return _registration;
    }
    private void setRegistration(
        AudioRegistration value)
    {
        _registration = value;
    }

    /**
     * Held packets with their due tick times; they are flushed only inside sendPacket, so they
     * wait for a later packet to be sent.
     */
    private ArrayList<RemoteRenderDelayedPacket> _delayedPackets;
    /**
     * Queued RTCP packets; the shown methods touch this list only while holding _rtcpPacketsLock.
     */
    private ArrayList<RTCPPacket> _rtcpPackets;
    private Object _rtcpPacketsLock;

    private AudioStream _stream;

    /**
     * Gets the stream on which outgoing RTP frames will be sent.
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
     * Initialize the provider with the provided initialize arguments.
     */
    @Override
    public void initialize(
        AudioRenderInitializeArgs args)
    {

    }

    /**
     * Destroy the provider.
     */
    @Override
    public void destroy() throws ClassNotFoundException
    {
        // Null when the constructor could not create the packetizer.
        if (_packetizer != null)
        {
            // Reflection-built array from the class named by decodeString(0, 0, -1).
            String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 1);
            formatArgs[0] = _packetizer.getKey();
            AppLog.infoFormat2("Destroying audio packetizer: {0}", formatArgs);
            try
            {
                _packetizer.destroyInternal();
            }
            catch (Exception ex)
            {
                AppLog.error2(StringUtils.format("Could not destroy audio packetizer: {0}", _packetizer.getKey()), ex);
            }
        }
    }

    /**
     * Class constructor.
     * @param link A link on which outgoing RTP frames will be sent.
     * @param stream A stream on which outgoing RTP frames will be sent.
     * @param registration A registration.
     */
    public RemoteAudioRenderProvider(
        Conference conference,
        Link link,
        AudioStream stream,
        StreamFormat format,
        AudioRegistration registration) throws ClassNotFoundException
    {
        {
            __dropPacketProbability = 0;
            __delayPacketProbability = 0;
            __delayPacketMaximum = 0;
            // Randomized starting point for the numbers given out by incrementSequenceNumber.
            _sendSequenceNumber = SyncRandom.nextIntBelow(64512) + 512;
            _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
            _rtcpPackets = new ArrayList<RTCPPacket>();
            _rtcpPacketsLock = new Object();
        }
        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setRegistration(registration);
        // Reflection-built array, as in destroy.
        String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 1);
        formatArgs[0] = registration.getKey();
        AppLog.infoFormat2("Creating audio packetizer: {0}", formatArgs);
        try
        {
            // registration must be non-null, since getKey was already called on it. A failure is
            // logged, and construction still completes with no packetizer.
            _packetizer = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch (Exception ex)
        {
            AppLog.error2(StringUtils.format("Could not create audio packetizer: {0}", registration.getKey()), ex);
        }
    }

    /**
     * Render the provided audio buffer.
     */
    @Override
    public void render(
        AudioBuffer buffer)
    {
        try
        {
            // While muted, nothing is packetized or sent.
            if (!super.getIsMuted())
            {
                byte[][] items;
                if (this.getBypassEncode())
                {
                    items = new byte[][] { buffer.getData() };
                }
                else
                {
                    // Encoded data for this registration's key; a null result sends nothing.
                    items = buffer.getEncodedData(this.getRegistration().getKey());
                }
                if (items != null)
                {
                    for (byte[] item  : items)
                    {
                        if (_packetizer != null)
                        {
                            RTPPacket[] rtpPackets;
                            rtpPackets = _packetizer.packetize(item);
                            if (rtpPackets != null)
                            {
                                for (RTPPacket rtpPacket  : rtpPackets)
                                {
                                    // Packets with a negative sequence number take the next number
                                    // from this provider; the others keep the packetizer's number.
                                    if (rtpPacket.getSequenceNumber() < 0)
                                    {
                                        rtpPacket.setSequenceNumber(this.incrementSequenceNumber());
                                    }
                                    this.sendPacket(rtpPacket, this.getFormat());
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not render remote audio frame.", ex);
        }
    }

    /**
     * Gets the next sequence number.
     */
    private int incrementSequenceNumber()
    {
        // Example: with the counter at 65535, 65535 is returned and the counter wraps to 0, so
        // numbers stay within 16 bits.
        int sequenceNumber;
        sequenceNumber = _sendSequenceNumber;
        _sendSequenceNumber++;
        if (_sendSequenceNumber == 65536)
        {
            _sendSequenceNumber = 0;
        }
        return sequenceNumber;
    }

    /**
     * Send a packet.
     */
    private void sendPacket(
        RTPPacket packet,
        StreamFormat format) throws Exception
    {
        // A probability of zero short-circuits the random check. A dropped packet also skips the
        // flush of held packets below.
        if ((this.getDropPacketProbability() == 0) || !super.shouldDropPacket(this.getDropPacketProbability()))
        {
            long currentTicks;
            // One timestamp is used both for the new due time and for the readiness checks.
            currentTicks = DateUtils.toTicks(DateUtils.now());
            if ((this.getDelayPacketProbability() == 0) || !super.shouldDelayPacket(this.getDelayPacketProbability()))
            {
                this.getLink().sendRTP(this.getStream(), format, packet);
            }
            else
            {
                // Due time is now plus the delay in ms times 10000 ticks; a 50 ms delay becomes
                // 500000 ticks.
                _delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, currentTicks + super.getPacketDelay(this.getDelayPacketMaximum()) * 10000));
            }
            // After a removal, i-- makes the loop recheck the element that shifted into slot i;
            // ready packets go out in list order.
            for (int i = 0; i < ListAccess.size(_delayedPackets); i++)
            {
                RemoteRenderDelayedPacket ritem;
                ritem = ListAccess.asList(_delayedPackets).get(i);
                if (ritem.isReady(currentTicks))
                {
                    ListAccess.removeAt(_delayedPackets, i);
                    i--;
                    this.getLink().sendRTP(this.getStream(), ritem.getFormat(), ritem.getPacket());
                }
            }
        }
    }

    /**
     * Copies and clears the queue in one locked step, so each packet is returned by only one call.
     */
    public RTCPPacket[] dequeueRtcpPackets()
    {
        RTCPPacket[] packets;
        synchronized (_rtcpPacketsLock)
        {
            packets = _rtcpPackets.toArray(new RTCPPacket[0]);
            _rtcpPackets.clear();
        }
        return packets;
    }

    /**
     * Appends under the same lock that dequeueRtcpPackets uses.
     */
    public void enqueueRtcpPackets(
        RTCPPacket[] packets)
    {
        synchronized (_rtcpPacketsLock)
        {
            ListAccess.addAll(_rtcpPackets, packets);
        }
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decodeString(int valueShift, int lengthShift, int offset)
    {
        // Builds a byte string: it starts at 106 - 2*valueShift, and each later byte adds the next
        // table byte plus 2. The length is 16 - 3*lengthShift. The index is advanced before each
        // read, so with offset -1 the table is read from index 4.
        int value = 106 - valueShift * 2;
        int length = 16 - lengthShift * 3;
        int sourceIndex = offset + 4;
        int outIndex = 0;
        byte[] table = encryptedStrings;
        byte[] result = new byte[length];
        if (table == null)
        {
            value = length + sourceIndex + 2;
        }
        while (true)
        {
            sourceIndex++;
            result[outIndex++] = (byte) value;
            if (outIndex == length)
            {
                // Each byte becomes a char from 0 to 255 with a zero high byte.
                return new String(result, 0);
            }
            value = value + table[sourceIndex] + 2;
        }
    }
}
