package fm.icelink;

/**
 * Slice loss indication (payload-specific feedback, packet type 206, message type 2).
 */
public class RTCPSliPacket extends RTCPFeedbackPacket
{
    public RTCPSliPacket()
    {
        super((byte)2);
    }
}
