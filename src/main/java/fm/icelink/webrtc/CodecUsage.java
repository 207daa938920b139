package fm.icelink.webrtc;

/**
 * What a codec instance is created for: encoding local frames, decoding remote frames, or only
 * splitting encoded frames into RTP packets.
 */
public enum CodecUsage
{
    Encoder,
    Decoder,
    Packetizer
}
