package fm.icelink;

import app.core.StateBase;

/**
 * Arguments a SignalProvider receives to send a local offer or answer to a peer.
 */
public class SendOfferAnswerArgs extends StateBase
{
    private OfferAnswer _offerAnswer;

    /**
     * Gets the offer or answer to send.
     */
    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
    }

    void setOfferAnswer(OfferAnswer value) {
        _offerAnswer = value;
    }

    private String _peerId;

    /**
     * Gets the ID of the peer to send to.
     */
    public String getPeerId() {
        return _peerId;
    }

    void setPeerId(String value) {
        _peerId = value;
    }

    private Object _peerState;

    /**
     * Gets the state of the peer to send to.
     */
    public Object getPeerState() {
        return _peerState;
    }

    void setPeerState(Object value) {
        _peerState = value;
    }

    public SendOfferAnswerArgs() {
    }
}
