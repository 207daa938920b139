package fm.icelink;

/**
 * Data that arrived from a peer on the relay socket of a UDP allocation.
 */
class TURNDataReceivedArgs
{
    private TURNAllocation _allocation;
    private byte[] _data;
    private TransportAddress _remoteAddress;

    public TURNAllocation getAllocation()
    {
        return _allocation;
    }

    public byte[] getData()
    {
        return _data;
    }

    /**
     * The peer address the data came from.
     */
    public TransportAddress getRemoteAddress()
    {
        return _remoteAddress;
    }

    public TURNDataReceivedArgs(TURNAllocation allocation, byte[] data, TransportAddress remoteAddress)
    {
        _allocation = allocation;
        _data = data;
        _remoteAddress = remoteAddress;
    }
}
