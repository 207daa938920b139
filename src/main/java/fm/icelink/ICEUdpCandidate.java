package fm.icelink;

/**
 * Base of the UDP candidates. Every UDP candidate sends and receives through the message broker of
 * the host candidate it derives from.
 */
public abstract class ICEUdpCandidate extends ICECandidate
{
    private ICEUdpMessageBroker _messageBroker;
    public ICEUdpMessageBroker getMessageBroker() { return _messageBroker; }
    void setMessageBroker(ICEUdpMessageBroker value) { _messageBroker = value; }

    public ICEUdpCandidate(String address, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
    {
        super(address, port, componentId, sdpMediaType, mediaStreamIndex);
    }
}
