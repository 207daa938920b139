package fm.icelink;

/**
 * Application layer feedback (payload-specific feedback, packet type 206, message type 15).
 */
public class RTCPAfbPacket extends RTCPFeedbackPacket
{
    public RTCPAfbPacket()
    {
        super((byte)15);
    }
}
