package fm.icelink;

/**
 * The direction of media flow of a stream, as given by the sendrecv, sendonly, recvonly and
 * inactive attributes.
 */
public enum Direction
{
    SendReceive,
    SendOnly,
    ReceiveOnly,
    Inactive
}
