package fm.icelink;

/**
 * How far a component's DTLS handshake has come.
 */
enum ICEDtlsHandshakeState
{
    Inactive,
    Running,
    Finished,
    Failed
}
