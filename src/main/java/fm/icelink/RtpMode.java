package fm.icelink;

/**
 * The RTP profile of a stream: basic (RTP/AVP, RTP/SAVP) or extended with RTCP feedback
 * (RTP/AVPF, RTP/SAVPF).
 */
public enum RtpMode
{
    Basic,
    Extended
}
