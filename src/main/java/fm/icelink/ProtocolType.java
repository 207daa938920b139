package fm.icelink;

/**
 * The transport a server event arrived on, or the relay transport an allocation uses.
 */
public enum ProtocolType
{
    Udp,
    Tcp
}
