package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;

/**
 * The common layout of RTCP feedback messages (RFC 4585 section 6.1): the message type in the
 * first byte, the packet sender's and the media source's synchronization sources, and then the
 * feedback control information, kept as raw bytes.
 */
public abstract class RTCPFeedbackPacket extends RTCPPacket
{
    private long _packetSenderSynchronizationSource;
    private long _mediaSourceSynchronizationSource;
    private byte[] _feedbackControlInformation = new byte[0];

    protected RTCPFeedbackPacket(byte messageType)
    {
        super.setFirstByte(messageType);
    }

    public long getMediaSourceSynchronizationSource()
    {
        return _mediaSourceSynchronizationSource;
    }

    public void setMediaSourceSynchronizationSource(long value)
    {
        _mediaSourceSynchronizationSource = value;
    }

    public long getPacketSenderSynchronizationSource()
    {
        return _packetSenderSynchronizationSource;
    }

    public void setPacketSenderSynchronizationSource(long value)
    {
        _packetSenderSynchronizationSource = value;
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        _packetSenderSynchronizationSource = ByteUtils.nativeBytesToLongFromInt(payload, 0);
        _mediaSourceSynchronizationSource = ByteUtils.nativeBytesToLongFromInt(payload, 4);
        _feedbackControlInformation = ByteUtils.copyRange(payload, 8, ArrayUtil.lengthOf(payload) - 8);
    }

    @Override
    protected void serialize()
    {
        ByteCollection payload = new ByteCollection();
        payload.addRange(ByteUtils.longToIntNativeBytes(_packetSenderSynchronizationSource));
        payload.addRange(ByteUtils.longToIntNativeBytes(_mediaSourceSynchronizationSource));
        if (_feedbackControlInformation != null)
        {
            payload.addRange(_feedbackControlInformation);
        }
        super.setPayload(payload.toArray());
    }
}
