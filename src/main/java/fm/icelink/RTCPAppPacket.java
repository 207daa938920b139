package fm.icelink;

/**
 * RTCP application-defined packet (packet type 204). Its subtype, source, name and data are kept
 * as the raw payload and written back unchanged.
 */
public class RTCPAppPacket extends RTCPPacket
{
    @Override
    protected void deserialize()
    {
    }

    @Override
    protected void serialize()
    {
    }
}
