package fm.icelink;

/**
 * Arguments passed to a link init event.
 */
public class LinkInitArgs extends BaseLinkArgs
{
    private boolean _initiator;

    public boolean getInitiator() {
        return _initiator;
    }

    void setInitiator(boolean value) {
        _initiator = value;
    }

    public LinkInitArgs() {
    }
}
