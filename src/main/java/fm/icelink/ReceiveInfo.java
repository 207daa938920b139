package fm.icelink;

/**
 * Pairs a received STUN indication with the TURN allocation it relates to.
 */
public class ReceiveInfo 
{
	private STUNMessage _indication;
	private TURNAllocation _allocation;

    /**
     * Get the local allocation address associated with the ReceiveInfo object. 
     */
    public TransportAddress getAllocationAddress()
    {
        // Without an allocation, both address getters return null.
        if (_allocation == null) return null;
        return new TransportAddress(_allocation.getLocalIPAddress(), _allocation.getLocalPort());
    }

    /**
     * Get the data associated with the ReceiveInfo object.  
     */
    public byte[] getData()
    {
        // Requires a non-null indication. Returns null when it carries no data attribute.
        STUNDataAttribute datum = _indication.getData();
        if (datum == null) return null;
        return datum.getData();
    }

    /**
     * Get the peer address associated with the ReceiveInfo object. 
     */
    public TransportAddress getPeerAddress()
    {
        if (_allocation == null) return null;
        STUNXorPeerAddressAttribute peerAddress = _indication.getXorPeerAddress();
        return new TransportAddress(peerAddress.getIPAddress(), peerAddress.getPort());
    }

    ReceiveInfo(STUNMessage indication, TURNAllocation allocation)
    {
        _indication = indication;
        _allocation = allocation;
    }

    /**
     * Set the data associated with the ReceiveInfo object.
     */
    public void setData(byte[] value)
    {
        // Replaces the indication's data attribute, so getData returns this value afterwards.
        _indication.setData(new STUNDataAttribute(value));
    }
}
