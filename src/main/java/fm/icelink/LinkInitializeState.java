package fm.icelink;

import fm.SingleAction;

/**
 * The state carried through the DNS lookup of one server address while a link initializes.
 */
class LinkInitializeState
{
    private SingleAction<Link> _complete;
    private String _host;
    private int _port;
    private int _index;

    /**
     * Gets the action to invoke once every server address is resolved.
     */
    public SingleAction<Link> getComplete() {
        return _complete;
    }

    public void setComplete(SingleAction<Link> value) {
        _complete = value;
    }

    /**
     * Gets the host name or address of the server.
     */
    public String getHost() {
        return _host;
    }

    public void setHost(String value) {
        _host = value;
    }

    public int getPort() {
        return _port;
    }

    public void setPort(int value) {
        _port = value;
    }

    /**
     * Gets the position of the server in the link's server address list.
     */
    public int getIndex() {
        return _index;
    }

    public void setIndex(int value) {
        _index = value;
    }

    public LinkInitializeState() {
    }
}
