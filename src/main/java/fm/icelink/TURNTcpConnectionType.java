package fm.icelink;

/**
 * The role of an accepted TURN TCP connection: Unknown until its first request, Control after an
 * allocate request, ClientData after a connection-bind request.
 */
enum TURNTcpConnectionType
{
    Unknown,
    Control,
    ClientData
}
