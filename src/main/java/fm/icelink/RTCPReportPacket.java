package fm.icelink;

/**
 * The common part of sender and receiver reports: the reporter's synchronization source and the
 * report blocks about the sources it receives. The receiver report is app.core.ReceiverReport.
 */
public abstract class RTCPReportPacket extends RTCPPacket
{
    private long _synchronizationSource;
    private RTCPReportBlock[] _reportBlocks = new RTCPReportBlock[0];

    public RTCPReportBlock[] getReportBlocks()
    {
        return _reportBlocks;
    }

    public void setReportBlocks(RTCPReportBlock[] value)
    {
        _reportBlocks = value;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    public void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }
}
