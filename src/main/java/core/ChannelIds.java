package core;

/**
 * The DCEP channel types a reliable data channel is opened with (RFC 8832): reliable and ordered,
 * or reliable and unordered.
 */
public class ChannelIds
{
    /**
     * DATA_CHANNEL_RELIABLE, 0x00.
     */
    public static byte nextId()
    {
        return (byte)0x00;
    }

    /**
     * DATA_CHANNEL_RELIABLE_UNORDERED, 0x80.
     */
    public static byte nextUnorderedId()
    {
        return (byte)0x80;
    }
}
