package fm.icelink;

/**
 * Base of the UDP and TCP message brokers. It holds the local preference of the host candidate
 * that owns the broker, which peer-reflexive priorities in connectivity checks are built from.
 */
abstract class ICEMessageBroker
{
    private int _localPreference;
    public int getLocalPreference() { return _localPreference; }
    public void setLocalPreference(int value) { _localPreference = value; }
}
