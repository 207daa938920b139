package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;

/**
 * RTCP sender report (packet type 200): the sender's synchronization source, a 64-bit NTP
 * timestamp with the RTP timestamp of the same instant, the sender's packet and octet counts, and
 * then 24-byte report blocks.
 */
public class RTCPSrPacket extends RTCPReportPacket
{
    private long _ntpTimestamp;
    private long _rtpTimestamp;
    private long _packetCount;
    private long _octetCount;

    public RTCPSrPacket()
    {
    }

    public RTCPSrPacket(long synchronizationSource, long ntpTimestamp, long rtpTimestamp, long packetCount, long octetCount)
    {
        super.setSynchronizationSource(synchronizationSource);
        _ntpTimestamp = ntpTimestamp;
        _rtpTimestamp = rtpTimestamp;
        _packetCount = packetCount;
        _octetCount = octetCount;
    }

    public long getNTPTimestamp()
    {
        return _ntpTimestamp;
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        super.setSynchronizationSource(ByteUtils.nativeBytesToLongFromInt(payload, 0));
        _ntpTimestamp = ByteUtils.nativeBytesToLong(payload, 4);
        _rtpTimestamp = ByteUtils.nativeBytesToLongFromInt(payload, 12);
        _packetCount = ByteUtils.nativeBytesToLongFromInt(payload, 16);
        _octetCount = ByteUtils.nativeBytesToLongFromInt(payload, 20);

        ArrayList<RTCPReportBlock> reportBlocks = new ArrayList<RTCPReportBlock>();
        int offset = 24;
        for (int i = 0; i < super.getFirstByte() && offset + 24 <= ArrayUtil.lengthOf(payload); i++)
        {
            reportBlocks.add(RTCPReportBlock.parseBytes(ByteUtils.copyRange(payload, offset, 24)));
            offset += 24;
        }
        super.setReportBlocks(reportBlocks.toArray(new RTCPReportBlock[0]));
    }

    @Override
    protected void serialize()
    {
        RTCPReportBlock[] reportBlocks = super.getReportBlocks();
        super.setFirstByte((byte)(reportBlocks == null ? 0 : ArrayUtil.lengthOf(reportBlocks)));

        ByteCollection payload = new ByteCollection();
        payload.addRange(ByteUtils.longToIntNativeBytes(super.getSynchronizationSource()));
        payload.addRange(ByteUtils.longToNativeBytes(_ntpTimestamp));
        payload.addRange(ByteUtils.longToIntNativeBytes(_rtpTimestamp));
        payload.addRange(ByteUtils.longToIntNativeBytes(_packetCount));
        payload.addRange(ByteUtils.longToIntNativeBytes(_octetCount));
        if (reportBlocks != null)
        {
            for (RTCPReportBlock reportBlock : reportBlocks)
            {
                payload.addRange(reportBlock.getBytes());
            }
        }
        super.setPayload(payload.toArray());
    }
}
