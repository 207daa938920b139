package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.CryptoProvider;

/**
 * RTCP goodbye (packet type 203): the sources that leave, the count in the first byte, and an
 * optional reason as a length byte and text padded with zeros to a 32-bit boundary.
 */
public class RTCPByePacket extends RTCPPacket
{
    private long[] _synchronizationAndContributingSources;
    private String _reasonForLeaving;

    public RTCPByePacket()
    {
    }

    public RTCPByePacket(long[] synchronizationAndContributingSources)
    {
        _synchronizationAndContributingSources = synchronizationAndContributingSources;
    }

    public String getReasonForLeaving()
    {
        return _reasonForLeaving;
    }

    public void setReasonForLeaving(String value)
    {
        _reasonForLeaving = value;
    }

    public long[] getSynchronizationAndContributingSources()
    {
        return _synchronizationAndContributingSources;
    }

    public void setSynchronizationAndContributingSources(long[] value)
    {
        _synchronizationAndContributingSources = value;
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        int count = super.getFirstByte();
        long[] sources = new long[count];
        int index = 0;
        for (int i = 0; i < count; i++)
        {
            sources[i] = ByteUtils.nativeBytesToLongFromInt(payload, index);
            index += 4;
        }
        _synchronizationAndContributingSources = sources;

        _reasonForLeaving = null;
        if (index < ArrayUtil.lengthOf(payload))
        {
            int length = payload[index] & 0xFF;
            if (index + 1 + length <= ArrayUtil.lengthOf(payload))
            {
                _reasonForLeaving = CryptoProvider.getInstance().getString(payload, index + 1, length);
            }
        }
    }

    @Override
    protected void serialize() throws Exception
    {
        ByteCollection payload = new ByteCollection();
        int count = 0;
        if (_synchronizationAndContributingSources != null)
        {
            for (long source : _synchronizationAndContributingSources)
            {
                payload.addRange(ByteUtils.longToIntNativeBytes(source));
                count++;
            }
        }
        super.setFirstByte((byte)count);

        if (_reasonForLeaving != null)
        {
            byte[] reason = CryptoProvider.getInstance().getBytes(_reasonForLeaving);
            if (ArrayUtil.lengthOf(reason) > 255)
            {
                throw new Exception("Cannot serialize an RTCP BYE reason with more than 255 bytes of text.");
            }
            payload.add((byte)ArrayUtil.lengthOf(reason));
            payload.addRange(reason);
            while (payload.getCount() % 4 != 0)
            {
                payload.add((byte)0);
            }
        }
        super.setPayload(payload.toArray());
    }
}
