package core;

/**
 * The DCEP channel types a reliable data channel is opened with (RFC 8832): reliable and ordered,
 * or reliable and unordered.
 */
public class ChannelTypes
{
    /**
     * DATA_CHANNEL_RELIABLE, 0x00.
     */
    public static byte reliable()
    {
        return (byte)0x00;
    }

    /**
     * DATA_CHANNEL_RELIABLE_UNORDERED, 0x80.
     */
    public static byte reliableUnordered()
    {
        return (byte)0x80;
    }
}
