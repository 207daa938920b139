/*
 * Sends video frames to one remote peer over a Link as RTP packets. render takes each frame's raw
 * plane bytes or encoded bytes, splits them with a packetizer codec created in the constructor,
 * and stamps each packet with a 16-bit sequence number from one shared counter. Every packet then
 * goes through sendPacket, which can randomly drop or hold back packets according to configurable
 * probabilities. RTCP reports arriving through enqueueRtcpPackets can switch FEC on when reported
 * loss passes a threshold, and they are queued under a lock until dequeueRtcpPackets drains them.
 * While FEC is active, each media packet is wrapped in RED and followed by any ULPFEC packets the
 * producer emits, all sent with the RED format.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.DateUtils;
import app.core.ListAccess;
import app.core.RandomUtil;
import app.core.StringUtils;
import app.core.SyncRandom;

class RemoteVideoRenderProvider extends VideoRenderProvider
{
    private static final byte[] ENCODED_STRINGS = {124, 26, -61, 104, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int encodedStringsSeed = 85;

    /**
     * When true, render packetizes the frame's raw plane data; otherwise it uses the data encoded
     * for the registration key.
     */
    private boolean _bypassEncode;

    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }

    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    private Conference _conference;

    public Conference getConference()
    {
        return _conference;
    }

    private void setConference(Conference value)
    {
        _conference = value;
    }

    @Override
    public Object getControl()
    {
        return null;
    }

    /**
     * Set by the constructor, and also forced to true there when the peer offers no RED or ULPFEC
     * format. Once it is true, possiblyEnableFEC ignores every report.
     */
    private boolean _disableFEC;

    public boolean getDisableFEC()
    {
        return _disableFEC;
    }

    private void setDisableFEC(boolean value)
    {
        _disableFEC = value;
    }

    /**
     * Percent chance of dropping a packet in sendPacket. Zero skips the random draw entirely.
     */
    private int __dropPacketProbability = 0;

    public int getDropPacketProbability()
    {
        return __dropPacketProbability;
    }

    public void setDropPacketProbability(int value)
    {
        __dropPacketProbability = RandomUtil.atLeast(RandomUtil.atMost(value, 100), 0);
    }

    private int __delayPacketProbability = 0;

    public int getDelayPacketProbability()
    {
        return __delayPacketProbability;
    }

    public void setDelayPacketProbability(int value)
    {
        __delayPacketProbability = RandomUtil.atLeast(RandomUtil.atMost(value, 100), 0);
    }

    /**
     * Upper bound passed to getPacketDelay; the result is scaled by 10000 before it is added to
     * the current tick count.
     */
    private int __delayPacketMaximum = 0;

    public int getDelayPacketMaximum()
    {
        return __delayPacketMaximum;
    }

    public void setDelayPacketMaximum(int value)
    {
        __delayPacketMaximum = RandomUtil.atLeast(value, 0);
    }

    /**
     * Compared against each report block's loss fraction scaled by 100. A block reporting 0.06
     * gives 6, which exceeds the default of 5.
     */
    private int __percentLossToTriggerFEC = 5;

    public int getPercentLossToTriggerFEC()
    {
        return __percentLossToTriggerFEC;
    }

    public void setPercentLossToTriggerFEC(int value)
    {
        __percentLossToTriggerFEC = RandomUtil.atLeast(RandomUtil.atMost(value, 100), 0);
    }

    /**
     * Only ever set to true, by possiblyEnableFEC. render reads it once per frame, so every packet
     * of a frame follows the same path.
     */
    private boolean _fecActive;

    public boolean getFecActive()
    {
        return _fecActive;
    }

    private void setFecActive(boolean value)
    {
        _fecActive = value;
    }

    private StreamFormat _format;

    public StreamFormat getFormat()
    {
        return _format;
    }

    private void setFormat(StreamFormat value)
    {
        _format = value;
    }

    private StreamFormat[] _formats;

    public StreamFormat[] getFormats()
    {
        return _formats;
    }

    private void setFormats(StreamFormat[] value)
    {
        _formats = value;
    }

    private Link _link;

    public Link getLink()
    {
        return _link;
    }

    private void setLink(Link value)
    {
        _link = value;
    }

    private VideoRegistration _registration;

    public VideoRegistration getRegistration()
    {
        return _registration;
    }

    private void setRegistration(VideoRegistration value)
    {
        _registration = value;
    }

    private VideoStream _stream;

    public VideoStream getStream()
    {
        return _stream;
    }

    private void setStream(VideoStream value)
    {
        _stream = value;
    }

    /**
     * -1 means the format was not found among the negotiated formats; the constructor checks for
     * it before building the FEC producer.
     */
    private int _redPayloadType = -1;
    private int _fecPayloadType = -1;
    private StreamFormat _redFormat = null;

    /**
     * Passed to the FEC producer with each parameter choice and reset to zero after every frame.
     */
    private int _numberFirstPartition = 0;

    /**
     * The starting sequence number is a random offset plus 512, so the first packet number is not
     * predictable.
     */
    private int _sendSequenceNumber = SyncRandom.nextIntBelow(64512) + 512;

    private int incrementSequenceNumber()
    {
        // Returns the current number and advances the counter. Media and FEC packets share this
        // counter, so their numbers interleave without gaps.
        int sequenceNumber = _sendSequenceNumber;
        _sendSequenceNumber++;
        // Wraps to stay within the 16-bit RTP field: returning 65535 leaves the next value at 0.
        if (_sendSequenceNumber == 65536) { _sendSequenceNumber = 0; }
        return sequenceNumber;
    }

    /**
     * Packets held back by the delay simulation, each with its own format and ready time. Only
     * sendPacket reads or changes this list.
     */
    private ArrayList<RemoteRenderDelayedPacket> _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
    private ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();
    private Object _rtcpPacketsLock = new Object();

    public RTCPPacket[] dequeueRtcpPackets()
    {
        // Copies the queue and clears it in one locked step, so packets enqueued concurrently end
        // up either in this result or in the next one, never lost.
        synchronized (_rtcpPacketsLock)
        {
            RTCPPacket[] rtcpPackets = _rtcpPackets.toArray(new RTCPPacket[0]);
            _rtcpPackets.clear();
            return rtcpPackets;
        }
    }

    private VideoCodec _packetizer;

    private FecProducer _fecProducer;
    private FecProtectionParameters _deltaFecParameters;
    private FecProtectionParameters _keyFecParameters;

    /**
     * Report packets that must arrive before loss is checked; with 2, the third report is the
     * first one examined.
     */
    private int _minimumReportsBeforeFEC = 2;
    private long _reportsReceived = 0;

    private void possiblyEnableFEC(RTCPPacket[] rtcpPackets)
            throws ClassNotFoundException
    {
        if (!getDisableFEC())
        {
            for (RTCPPacket rtcpPacket : rtcpPackets)
            {
                if (rtcpPacket instanceof RTCPReportPacket)
                {
                    // must receive at least X reports before enabling FEC
                    _reportsReceived++;
                    // The counter keeps rising even after FEC is active, so every report after the
                    // second passes this check.
                    if (_reportsReceived > _minimumReportsBeforeFEC)
                    {
                        RTCPReportBlock[] reportBlocks = ((RTCPReportPacket)rtcpPacket).getReportBlocks();
                        for (RTCPReportBlock reportBlock : reportBlocks)
                        {
                            // Each report block is checked separately, so a single block above the
                            // threshold is enough. The check on getFecActive keeps the activation
                            // logged only once.
                            if (!getFecActive() && (reportBlock.getPercentLost() * 100.0) > getPercentLossToTriggerFEC())
                            {
                                // Builds a one-element argument array whose element type comes
                                // from decodeString, then fills it with the peer id for the log
                                // message.
                                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                                formatArgs[0] = getLink().getPeerId();
                                AppLog.infoFormat("Activating FEC for video stream to remote peer \'{0}\'.", formatArgs);
                                setFecActive(true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initialize(VideoRenderInitializeArgs args)
    {

    }

    public RemoteVideoRenderProvider(Conference conference, Link link,
                                     VideoStream stream, StreamFormat format,
                                     StreamFormat[] formats, VideoRegistration registration,
                                     boolean disableFEC)
            throws ClassNotFoundException
    {
        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setFormats(formats);
        setRegistration(registration);
        setDisableFEC(disableFEC);

        String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        formatArgs[0] = registration.getKey();
        AppLog.infoFormat("Creating video packetizer: {0}", formatArgs);
        try
        {
            // On failure the error is only logged and _packetizer stays null, which makes render
            // skip every frame.
            _packetizer = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch (Exception ex)
        {
            AppLog.error(StringUtils.format("Could not create video packetizer: {0}", (Object) registration.getKey()), ex);
        }

        if (!getDisableFEC())
        {
            // Encoding names are lower-cased on both sides, so the match ignores case. If several
            // formats match, the last one wins.
            for (StreamFormat strFormat : formats)
            {
                String encodingName = StringUtils.toLower(strFormat.getEncodingName());
                // When the lowered name is null, the ternary falls back to reference equality,
                // which matches only if the RED name also lowers to null.
                if (encodingName == null
                        ? encodingName == StringUtils.toLower(VideoStream.getRedEncodingName())
                        : encodingName.equals(StringUtils.toLower(VideoStream.getRedEncodingName())))
                {
                    _redFormat = strFormat;
                    _redPayloadType = strFormat.getPayloadType();
                }
                String fecEncodingName = StringUtils.toLower(strFormat.getEncodingName());
                if (fecEncodingName == null
                        ? fecEncodingName == StringUtils.toLower(VideoStream.getUlpFecEncodingName())
                        : fecEncodingName.equals(StringUtils.toLower(VideoStream.getUlpFecEncodingName())))
                {
                    _fecPayloadType = strFormat.getPayloadType();
                }
            }

            // FEC needs both the RED wrapper format and the ULPFEC payload type; if either is
            // missing, FEC is turned off for good and no producer is created.
            if (_redFormat == null || _redPayloadType == -1 || _fecPayloadType == -1)
            {
                String[] peerArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                peerArgs[0] = getLink().getPeerId();
                AppLog.infoFormat("FEC for video stream not supported by remote peer \'{0}\'.", peerArgs);
                setDisableFEC(true);
            }
            else
            {
                _fecProducer = new FecProducer(new FecContext());

                // Delta-frame and key-frame parameters are built identically here: one frame per
                // FEC batch with a random mask. render picks between them per frame.
                FecProtectionParameters deltaFecParameters = new FecProtectionParameters();
                deltaFecParameters.setMaxFecFrames(1);
                deltaFecParameters.setFecMaskType(FecMaskType.Random);
                _deltaFecParameters = deltaFecParameters;

                FecProtectionParameters keyFecParameters = new FecProtectionParameters();
                keyFecParameters.setMaxFecFrames(1);
                keyFecParameters.setFecMaskType(FecMaskType.Random);
                _keyFecParameters = keyFecParameters;
            }
        }
    }

    @Override
    public void destroy()
            throws ClassNotFoundException
    {
        // Skipped when packetizer creation failed. Errors while destroying are logged, not
        // rethrown.
        if (_packetizer != null)
        {
            String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            formatArgs[0] = _packetizer.getKey();
            AppLog.infoFormat("Destroying video packetizer: {0}", formatArgs);
            try
            {
                _packetizer.destroyInternal();
            }
            catch (Exception ex)
            {
                AppLog.error(StringUtils.format("Could not destroy video packetizer: {0}", (Object) _packetizer.getKey()), ex);
            }
        }
    }

    public void enqueueRtcpPackets(RTCPPacket[] rtcpPackets)
            throws ClassNotFoundException
    {
        // Loss is evaluated before the packets are queued and outside the lock, so FEC can turn on
        // before a concurrent dequeue sees these reports.
        possiblyEnableFEC(rtcpPackets);
        synchronized (_rtcpPacketsLock)
        {
            ListAccess.addAll(_rtcpPackets, rtcpPackets);
        }
    }

    @Override
    public void render(VideoBuffer inputBuffer)
    {
        try
        {
            if (!super.getIsMuted())
            {
                byte[] yuvBytes;

                // With bypass on, yuvBytes holds the raw plane data; otherwise it holds the bytes
                // encoded for this registration, which may be null.
                if (getBypassEncode())
                {
                    yuvBytes = inputBuffer.getPlane().getData();
                }
                else
                {
                    yuvBytes = inputBuffer.getEncodedData(getRegistration().getKey());
                }

                if (yuvBytes != null && _packetizer != null)
                {
                    RTPPacket[] rtpPackets = _packetizer.packetize(yuvBytes);
                    if (rtpPackets != null)
                    {
                        boolean fecActive = getFecActive();

                        if (fecActive)
                        {
                            String encodingName = StringUtils.toLower(getRegistration().getEncodingName());
                            // Only VP8 frames are checked for key frames; other codecs always use
                            // the delta parameters.
                            if (encodingName == null ? encodingName == "vp8" : encodingName.equals("vp8"))
                            {
                                // Check for a key frame.
                                if (Vp8Padep.isKeyFrame(yuvBytes))
                                {
                                    _fecProducer.setFecParameters(_keyFecParameters, _numberFirstPartition);
                                }
                                else
                                {
                                    _fecProducer.setFecParameters(_deltaFecParameters, _numberFirstPartition);
                                }
                            }
                            else
                            {
                                _fecProducer.setFecParameters(_deltaFecParameters, _numberFirstPartition);
                            }
                        }

                        // Reset after the FEC parameters are chosen, so the next frame starts from
                        // zero.
                        _numberFirstPartition = 0;

                        for (RTPPacket rtpPacket : rtpPackets)
                        {
                            // Numbers are assigned in packet order before any RED wrapping, so a
                            // wrapped packet keeps the number of the media packet inside it.
                            rtpPacket.setSequenceNumber(incrementSequenceNumber());

                            if (fecActive)
                            {
                                // The inner packet carries the media payload type; the RED header
                                // added by buildRedPacket carries _redPayloadType instead.
                                rtpPacket.setPayloadType((byte)getFormat().getPayloadType());

                                // Fixed at true, so every media packet is added to the FEC
                                // producer.
                                boolean lastPacketOnFrame = true;
                                byte[] repairPacketBytes = rtpPacket.getBytes();
                                // Payload length is the total byte count minus the RTP header; for
                                // example, 1212 bytes with a 12-byte header gives 1200.
                                int repairPacketLength = ArrayUtil.lengthOf(repairPacketBytes) - RTPPacket.getHeaderLength();
                                int headerLength = RTPPacket.getHeaderLength();
                                FecRedPacket redPacket = _fecProducer.buildRedPacket(repairPacketBytes, repairPacketLength, headerLength, _redPayloadType);

                                sendPacket(RTPPacket.parseBytes(redPacket.getData(), redPacket.getLength()), _redFormat);

                                if (lastPacketOnFrame)
                                {
                                    // If the producer rejects the packet, render returns and the
                                    // rest of this frame's packets are not sent.
                                    if (!_fecProducer.addRtpPacketAndGenerateFec(repairPacketBytes, repairPacketLength, headerLength))
                                    {
                                        return;
                                    }

                                    // Each FEC packet takes the next sequence number. For example,
                                    // a media packet numbered 100 followed by one FEC packet makes
                                    // the next media packet 102.
                                    while (_fecProducer.getFecAvailable())
                                    {
                                        // Increment sequence number.
                                        FecRedPacket fecPacket = _fecProducer.getFecPacket(_redPayloadType, _fecPayloadType, incrementSequenceNumber(), headerLength);

                                        sendPacket(RTPPacket.parseBytes(fecPacket.getData(), fecPacket.getLength()), _redFormat);
                                    }
                                }
                            }
                            else
                            {
                                // Without FEC, packets go out unwrapped in the stream's negotiated
                                // format.
                                sendPacket(rtpPacket, getFormat());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure while packetizing or sending is logged and ends this frame; the next
            // call to render starts fresh.
            AppLog.error("Could not render remote video frame.", ex);
        }
    }

    private void sendPacket(RTPPacket packet, StreamFormat format)
            throws Exception
    {
        // decide if we should drop the packet
        if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
        {
            // Read once, so the new packet's ready time and the readiness checks below use the
            // same instant.
            long now = DateUtils.toTicks(DateUtils.now());

            // decide if we should delay the packet
            if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability()))
            {
                // The ready time is the current tick count plus the random delay times 10000; a
                // delay of 5 adds 50000.
                _delayedPackets.add(new RemoteRenderDelayedPacket(packet, format,
                        super.getPacketDelay(getDelayPacketMaximum()) * 10000 + now));
            }
            else
            {
                // send the packet
                getLink().sendRTP(getStream(), format, packet);
            }

            // send any delayed packets that are ready
            // send these packets, except if they've just been scheduled for delay
            for (int i = 0; i < ListAccess.size(_delayedPackets); i++)
            {
                // Delayed packets are released only when a later packet reaches this point. A
                // dropped packet returns early and releases nothing.
                RemoteRenderDelayedPacket delayedPacket = (RemoteRenderDelayedPacket) ListAccess.asList(_delayedPackets).get(i);
                if (delayedPacket.isReady(now))
                {
                    ListAccess.removeAt(_delayedPackets, i);
                    // Steps back after removing, so the element that shifted into slot i is not
                    // skipped.
                    i--;
                    // Each delayed packet is sent with the format stored alongside it, so RED and
                    // plain packets keep their own formats.
                    getLink().sendRTP(getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
                }
            }
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeString(int indexShift, int valueShift, int lengthShift)
    {
        // Output length, starting table index and first byte value are each offset by the shift
        // arguments.
        int length = 16 - lengthShift * 2;
        int index = 4 - indexShift * 3;
        int position = 0;
        int value = 106 - valueShift * 3;
        byte[] table = ENCODED_STRINGS;
        byte[] result = new byte[length];
        int last = length - 1;
        if (table == null)
        {
            value = last + index + 2;
            index++;
        }
        while (true)
        {
            result[position] = (byte) value;
            if (position++ == last)
            {
                // The hibyte form of the String constructor maps each byte to one char, using 0 as
                // the high byte.
                return new String(result, 0);
            }
            // Each later byte is the previous one plus the next table entry plus 2.
            value = value + table[index] + 2;
            index++;
        }
    }
}
