/*
 * Encodes data-channel buffers and sends them as RTP on a link's stream. The constructor asks the
 * registration for a packetizer codec; if that fails the codec stays null and render sends
 * nothing. The capture side queues incoming RTCP with enqueueRtcpPackets, and each render call
 * first drains that queue into the codec, then encodes, packetizes and sends.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.AppLog;
import app.core.ListAccess;
import app.core.StringUtils;

/**
 * Renders data-channel frames to an ICE link.
 */
class RemoteDataChannelRenderProvider extends DataChannelRenderProvider
{
    private  Link _link;
    public  Link getLink()
    {
        return _link;
    }
    private void setLink( Link value)
    {
        _link = value;
    }

    private  Stream _stream;
    public  Stream getStream()
    {
        return _stream;
    }
    private void setStream( Stream value)
    {
        _stream = value;
    }

    private  StreamFormat _format;
    public  StreamFormat getFormat()
    {
        return _format;
    }
    private void setFormat( StreamFormat value)
    {
        _format = value;
    }

    /**
     * Written by the capture provider's RTCP handler and drained by render, so every access holds
     * _rtcpPacketsLock.
     */
    private  ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();
    private  Object _rtcpPacketsLock = new Object();

    private  DataChannelCodec _codec;

    private  DataChannelRegistration _registration;
    public  DataChannelRegistration getRegistration()
    {
        return _registration;
    }
    private void setRegistration( DataChannelRegistration value)
    {
        _registration = value;
    }

    private  Conference _conference;
    public  Conference getConference()
    {
        return _conference;
    }
    private void setConference( Conference value)
    {
        _conference = value;
    }

    /**
     * Enqueues a set of RTCP packets.
     * @param value The RTCP packets.
     */
    public void enqueueRtcpPackets(RTCPPacket[] value)
    {
        synchronized (this._rtcpPacketsLock)
        {
            ListAccess.addAll(this._rtcpPackets, value);
        }
    }

    /**
     * Dequeues the queued RTCP packets.
     * @return The set of RTCP packets.
     */
    public RTCPPacket[] dequeueRtcpPackets()
    {
        RTCPPacket[] result = null;

        synchronized (this._rtcpPacketsLock)
        {
            // The copy and the clear happen under one lock, so packets that arrive during a render
            // wait for the next call; an empty queue yields an empty array rather than null.
            result = this._rtcpPackets.toArray(new RTCPPacket[0]);
            this._rtcpPackets.clear();
        }

        return result;
    }

    public RemoteDataChannelRenderProvider( Conference conference,  Link link,  Stream stream,  StreamFormat format,  DataChannelRegistration registration) throws java.lang.ClassNotFoundException
    {
        this.setConference(conference);
        this.setLink(link);
        this.setStream(stream);
        this.setFormat(format);
        this.setRegistration(registration);

        String[] logArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        logArgs[0] = registration.getKey();
        AppLog.infoFormat("Creating data-channel encoder/packetizer: {0}", logArgs);

        try
        {
            // Any exception is logged and not rethrown, so the provider is still built, with a
            // null _codec.
            this._codec = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch ( Exception ex)
        {
            AppLog.error(StringUtils.format("Could not create data-channel encoder/packetizer: {0}", registration.getKey()), ex);
        }
    }

    @Override
    public void initialize(DataChannelRenderInitializeArgs args)
    {
    }

    @Override
    public int render(DataChannelBuffer buffer)
    {
        try
        {
            // get input and process rtcp.
            RTCPPacket[] inputPackets = this.dequeueRtcpPackets();
            // Feedback reaches the codec before the buffer is encoded, so it can act on it for
            // this frame.
            if (inputPackets != null && this._codec != null)
            {
                this._codec.processRTCP(inputPackets);
            }

            // encode and packetize.
            int result = 0;
            if (this._codec != null)
            {
                byte[] bytes = this._codec.encodeInternal(buffer);
                if (bytes == null)
                {
                    // A null encoding ends the call with 0 and nothing is sent.
                    return 0;
                }

                RTPPacket[] packets = this._codec.packetize(bytes, buffer);
                if (packets == null)
                {
                    // A null packet list also returns 0 without sending.
                    return 0;
                }

                // send.
                for (RTPPacket packet : packets)
                {
                    int byteCount = this.getLink().sendRTP(this.getStream(), this.getFormat(), packet);
                    // Counts payload bytes only, e.g. two packets each sent as 112 bytes with an
                    // extra byte count of 12 give 100 + 100 = 200.
                    result += byteCount - this._codec.getExtraByteCount();
                }
            }

            return result;
        }
        catch ( Exception ex)
        {
            AppLog.error("Could not render remote data channel frame.", ex);
            // -1 marks failure, apart from 0, which means nothing was sent.
            return -1;
        }
    }

    @Override
    public void destroy() throws java.lang.ClassNotFoundException
    {
        // Without a codec there is nothing to release or log.
        if (this._codec != null)
        {
            String[] logArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            logArgs[0] = this._codec.getKey();
            AppLog.infoFormat("Destroying data-channel encoder/packetizer: {0}", logArgs);

            try
            {
                this._codec.destroyInternal();
            }
            catch ( Exception ex)
            {
                AppLog.error(StringUtils.format("Could not destroy data-channel encoder/packetizer: {0}", this._codec.getKey()), ex);
            }
        }
    }

private static final byte[] encodedStrings = new byte[] { 6,15,-121,50,-11,19,-23,-53,60,-13,11,-9,-59,35,31,-4,-11,3,-9 };
private static int stringKey = 123;

// Decodes an embedded string from encodedStrings.
private static String decodeString(int index, int offset, int seed) {
    // Builds 16 - offset * 2 bytes; the first byte is index * 3 + 106 and each later byte adds 2
    // and the next table byte, read from position seed * 3 + 4 onward.
    int value = index * 3 + 106;
    byte[] data = encodedStrings;
    int position = 0;
    int size = 16 - offset * 2;
    int byteIndex = seed * 3 + 4;
    byte[] decoded = new byte[size];
    int last = size - 1;
    if (data == null) {
        value = value + byteIndex++ + 2;
    }
    while (true) {
        decoded[position] = (byte) value;
        if (position == last) {
            return new String(decoded, 0);
        }
        position++;
        byte current = data[byteIndex];
        byteIndex++;
        value = value + current + 2;
    }
}

}
