package fm.icelink.webrtc;

/**
 * Where a reliable data channel stands in the DCEP handshake: Closed until the open request is
 * sent or received, Requested while the opener waits for the ack, Open once data may flow.
 */
enum ReliableChannelState
{
    Closed,
    Requested,
    Open
}
