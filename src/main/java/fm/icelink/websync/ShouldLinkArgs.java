package fm.icelink.websync;

/**
 * Arguments asking whether to link with a peer, and whether this side would start the link.
 */
public class ShouldLinkArgs extends app.core.BaseTransport {
PeerClient __joinedPeer;
boolean __initiator;

public PeerClient getJoinedPeer()
{
    return __joinedPeer;
}

public boolean getInitiator()
{
    return __initiator;
}

}
