package fm.icelink.webrtc;

/**
 * A message held back until its channel opens: the payload and its payload protocol identifier.
 */
class ReliableMessage
{
    private long _ppi;
    private byte[] _payload;

    public long getPPI()
    {
        return _ppi;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    public ReliableMessage(long ppi, byte[] payload)
    {
        _ppi = ppi;
        _payload = payload;
    }
}
