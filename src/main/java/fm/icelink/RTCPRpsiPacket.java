package fm.icelink;

/**
 * Reference picture selection indication (payload-specific feedback, packet type 206, message type 3).
 */
public class RTCPRpsiPacket extends RTCPFeedbackPacket
{
    public RTCPRpsiPacket()
    {
        super((byte)3);
    }
}
