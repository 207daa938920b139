package fm.icelink;

/**
 * An RTP packet held in a JitterBuffer, which orders entries by the packet's sequence number.
 */
public class JitterBufferPacket
{
    private RTPPacket _packet;

    public JitterBufferPacket(RTPPacket packet)
    {
        _packet = packet;
    }

    public RTPPacket getPacket()
    {
        return _packet;
    }
}
