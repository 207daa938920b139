package fm.icelink;

/**
 * Pairs a Send indication from a client with the TURN allocation it was relayed through (null
 * before processing, or when the client has no allocation).
 */
public class SendInfo
{
    private STUNMessage _indication;
    private TURNAllocation _allocation;

    /**
     * Get the data of the Send indication, or null when it carries no data attribute.
     */
    public byte[] getData()
    {
        STUNDataAttribute datum = _indication.getData();
        if (datum == null) return null;
        return datum.getData();
    }

    /**
     * Get the peer address the data is sent to, or null when the indication names none.
     */
    public TransportAddress getPeerAddress()
    {
        STUNXorPeerAddressAttribute peerAddress = _indication.getXorPeerAddress();
        if (peerAddress == null) return null;
        return new TransportAddress(peerAddress.getIPAddress(), peerAddress.getPort());
    }

    SendInfo(STUNMessage indication, TURNAllocation allocation)
    {
        _indication = indication;
        _allocation = allocation;
    }

    SendInfo(STUNMessage indication)
    {
        this(indication, null);
    }
}
