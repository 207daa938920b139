package fm.icelink;

import app.core.StateBase;

/**
 * ICE agent local addresses arguments.
 */
class ICEAgentLocalAddressesArgs extends StateBase {

    private ICELocalAddress[] _localAddresses;
    /**
     * Get the local addresses.
     */
    public ICELocalAddress[] getLocalAddresses() { return _localAddresses; }

    /**
     * Initializes a new instance of {@code ICEAgentLocalAddressesArgs}.
     */
    public ICEAgentLocalAddressesArgs() {
    }
    /**
     * Sets the local addresses.
     */
    void setLocalAddresses(ICELocalAddress[] localAddresses) {
        _localAddresses = localAddresses;
    }
}
