package fm.icelink;

import app.core.BaseEntity;

/**
 * ICE agent local addresses arguments.
 */
class ICEAgentLocalAddressesArgs extends BaseEntity {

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
