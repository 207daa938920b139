/*
 * Models a UDP candidate built on top of a base candidate. The constructor copies state from the
 * base through updateFromBaseCandidate and reuses the base's message broker. When the base is a
 * host candidate, it also registers itself on that host and recomputes its priority.
 * getServerAddress always returns null.
 */
package fm.icelink;

/**
 * Its type preference of 110 is the highest of the three candidate classes in this package that
 * pass one to setPriority (110, 100, 7). Priority is recomputed only when the base is a host
 * candidate; otherwise the constructor's priority argument stands.
 */
public class ICEUdpPeerReflexiveCandidate extends ICEUdpCandidate
{
    // ================================================================
    // Private Variables
    // ================================================================

    private static byte _typePreference = 110;

	// ================================================================
    // Properties
    // ================================================================

	@Override
	public TransportAddress getServerAddress()
        { return null; }

    // ================================================================
    // Public Methods
    // ================================================================

    public ICEUdpPeerReflexiveCandidate(String foundation, int componentId, int priority, String address, int port, ICEUdpCandidate baseCandidate)
        { super(foundation, componentId, priority, address, port); super.updateFromBaseCandidate(baseCandidate); if (baseCandidate != null) { super.setMessageBroker(baseCandidate.getMessageBroker()); if (baseCandidate instanceof ICEUdpHostCandidate) { ICEUdpHostCandidate baseHostCandidate = (ICEUdpHostCandidate)baseCandidate; baseHostCandidate.setPeerReflexiveCandidate(this); super.setPriority(_typePreference, baseHostCandidate.getLocalPreference()); } } }
}
