package fm.icelink;

/**
 * Generic negative acknowledgement (transport-layer feedback, packet type 205, message type 1).
 */
public class RTCPGenericNackPacket extends RTCPFeedbackPacket
{
    public RTCPGenericNackPacket()
    {
        super((byte)1);
    }
}
