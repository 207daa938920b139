package app.core;

import fm.icelink.RTCPFeedbackPacket;

/**
 * Picture loss indication (payload-specific feedback, packet type 206, message type 1): asks the
 * media source for a key frame. It carries no feedback control information.
 */
public class PictureLossIndicationPacket extends RTCPFeedbackPacket
{
    public PictureLossIndicationPacket()
    {
        super((byte)1);
    }
}
