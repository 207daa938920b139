package fm.icelink.websync;

/**
 * <para>
 * A class that contains information related to receiving data for a peer in a WebSync conference.
 * </para>
 */
public  class JoinConferenceReceiveArgs extends app.core.ChannelMessage {

/**
 * This is set after construction by raiseJoinReceive from the publishing client's id and records.
 */
PeerClient __publishingPeer;

/**
 * Gets the peer who published the data.
 */
public PeerClient getPublishingPeer()
{
    return __publishingPeer;
}

/**
 * Constructor.
 */
public JoinConferenceReceiveArgs(String channel, String dataText, byte[] dataBytes, fm.websync.ConnectionType connectionType, int reconnectAfter)
{
    super(channel, dataText, dataBytes, connectionType, reconnectAfter);
}

}
