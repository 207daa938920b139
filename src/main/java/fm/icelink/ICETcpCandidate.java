package fm.icelink;

/**
 * Base of the TCP candidates. Every TCP candidate sends and receives through the message broker of
 * the host candidate it derives from.
 */
abstract class ICETcpCandidate extends ICECandidate
{
    private ICETcpMessageBroker _messageBroker;
    public ICETcpMessageBroker getMessageBroker() { return _messageBroker; }
    void setMessageBroker(ICETcpMessageBroker value) { _messageBroker = value; }

    public ICETcpCandidate(String address, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
    {
        super(address, port, componentId, sdpMediaType, mediaStreamIndex);
    }
}
