package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;

/**
 * One 24-byte reception report block of a sender or receiver report (RFC 3550 section 6.4.1).
 */
public class RTCPReportBlock
{
    private long _synchronizationSource;
    private short _fractionLost;
    private int _cumulativeNumberOfPacketsLost;
    private long _extendedHighestSequenceNumberReceived;
    private long _interarrivalJitter;
    private int _lastSenderReport;
    private long _delaySinceLastSenderReport;

    /**
     * @param fractionLost The loss of the last period in 1/256ths (0 to 255).
     * @param cumulativeNumberOfPacketsLost The total loss, kept as a signed 24-bit value.
     * @param lastSenderReport The middle 32 bits of the NTP timestamp of the last sender report.
     * @param delaySinceLastSenderReport The delay since that report in units of 1/65536 s.
     */
    public RTCPReportBlock(long synchronizationSource, short fractionLost, int cumulativeNumberOfPacketsLost, long extendedHighestSequenceNumberReceived, long interarrivalJitter, int lastSenderReport, long delaySinceLastSenderReport)
    {
        _synchronizationSource = synchronizationSource;
        _fractionLost = fractionLost;
        _cumulativeNumberOfPacketsLost = cumulativeNumberOfPacketsLost;
        _extendedHighestSequenceNumberReceived = extendedHighestSequenceNumberReceived;
        _interarrivalJitter = interarrivalJitter;
        _lastSenderReport = lastSenderReport;
        _delaySinceLastSenderReport = delaySinceLastSenderReport;
    }

    public byte[] getBytes()
    {
        ByteCollection bytes = new ByteCollection();
        bytes.addRange(ByteUtils.longToIntNativeBytes(_synchronizationSource));
        bytes.add((byte)_fractionLost);
        // The cumulative loss is the low 24 bits of the signed value.
        byte[] lost = ByteUtils.intToNativeBytes(_cumulativeNumberOfPacketsLost);
        bytes.addRange(ByteUtils.copyRange(lost, 1, 3));
        bytes.addRange(ByteUtils.longToIntNativeBytes(_extendedHighestSequenceNumberReceived));
        bytes.addRange(ByteUtils.longToIntNativeBytes(_interarrivalJitter));
        bytes.addRange(ByteUtils.intToNativeBytes(_lastSenderReport));
        bytes.addRange(ByteUtils.longToIntNativeBytes(_delaySinceLastSenderReport));
        return bytes.toArray();
    }

    /**
     * The fraction lost as a share between 0 and 1, so 64/256 gives 0.25.
     */
    public double getPercentLost()
    {
        return (_fractionLost & 0xFF) / 256.0;
    }

    /**
     * Reads a block from the first 24 bytes, or returns null when there are fewer.
     */
    public static RTCPReportBlock parseBytes(byte[] bytes)
    {
        if (bytes == null || ArrayUtil.lengthOf(bytes) < 24)
        {
            return null;
        }

        // Sign-extend the 24-bit cumulative loss.
        int lost = ((bytes[5] & 0xFF) << 16) | ((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF);
        if ((lost & 0x800000) != 0)
        {
            lost |= 0xFF000000;
        }

        return new RTCPReportBlock(
            ByteUtils.nativeBytesToLongFromInt(bytes, 0),
            (short)(bytes[4] & 0xFF),
            lost,
            ByteUtils.nativeBytesToLongFromInt(bytes, 8),
            ByteUtils.nativeBytesToLongFromInt(bytes, 12),
            ByteUtils.nativeBytesToInt(bytes, 16),
            ByteUtils.nativeBytesToLongFromInt(bytes, 20));
    }
}
