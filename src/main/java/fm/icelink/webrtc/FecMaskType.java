package fm.icelink.webrtc;

/**
 * How media packets are spread over the FEC packets of a group. Random interleaves them: with m
 * FEC packets, media packet i is protected by FEC packet i mod m, so any one loss per FEC packet,
 * or a burst of up to m consecutive losses, can be recovered.
 */
public enum FecMaskType
{
    Random
}
