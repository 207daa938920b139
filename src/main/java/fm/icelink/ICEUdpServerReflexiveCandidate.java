/*
 * Models a UDP candidate built on a base candidate together with the server address it came from.
 * The constructor copies base state through updateFromBaseCandidate, stores the server address and
 * reuses the base's message broker. When the base is a host candidate, it registers itself on that
 * host and recomputes priority with type preference 100 and the host's local preference.
 * getServerAddress returns the stored address, which can change only through the private setter.
 */
package fm.icelink;

/**
 * Type preference 100 sits between the peer-reflexive 110 and relayed 7 values passed to
 * setPriority in this package.
 */
public class ICEUdpServerReflexiveCandidate extends ICEUdpCandidate
{
    // ================================================================
    // Private Variables
    // ================================================================

    private static byte _typePreference = 100;

	// ================================================================
    // Private Varaibles
    // ================================================================

    private TransportAddress _serverAddress;

    // ================================================================
    // Properties
    // ================================================================

	@Override
	public TransportAddress getServerAddress()
        { return _serverAddress; }
        /**
         * Private, so the server address is fixed once the constructor has set it.
         */
        private void setServerAddress(TransportAddress value)
        { _serverAddress = value; }

    // ================================================================
    // Public Methods
    // ================================================================

    public ICEUdpServerReflexiveCandidate(String foundation, int componentId, int priority, String address, int port, ICEUdpCandidate baseCandidate, TransportAddress serverAddress)
        { super(foundation, componentId, priority, address, port); super.updateFromBaseCandidate(baseCandidate); setServerAddress(serverAddress); if (baseCandidate != null) { super.setMessageBroker(baseCandidate.getMessageBroker()); if (baseCandidate instanceof ICEUdpHostCandidate) { ICEUdpHostCandidate baseHostCandidate = (ICEUdpHostCandidate)baseCandidate; baseHostCandidate.setServerReflexiveCandidate(this); super.setPriority(_typePreference, baseHostCandidate.getLocalPreference()); } } }
}
