package fm.icelink;

/**
 * Arguments passed to a link up event.
 */
public class LinkUpArgs extends BaseLinkArgs
{
    private Stream[] _negotiatedStreams;

    public Stream[] getNegotiatedStreams() {
        return _negotiatedStreams;
    }

    void setNegotiatedStreams(Stream[] value) {
        _negotiatedStreams = value;
    }

    public LinkUpArgs() {
    }
}
