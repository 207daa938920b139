package fm.icelink;

/**
 * Arguments passed to a stream's link SCTP receive event: the same as the link's.
 */
public class StreamLinkReceiveSCTPArgs extends LinkReceiveSCTPArgs
{
    public StreamLinkReceiveSCTPArgs() {
    }
}
