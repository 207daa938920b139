package fm.icelink;

/**
 * The transport of a stream: RTP, or SCTP over DTLS.
 */
public enum StreamProtocol
{
    Rtp,
    Sctp
}
