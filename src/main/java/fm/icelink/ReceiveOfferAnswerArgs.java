package fm.icelink;

import app.core.StateBase;

/**
 * Arguments a SignalProvider raises when a peer's offer or answer arrives.
 */
public class ReceiveOfferAnswerArgs extends StateBase
{
    private OfferAnswer _offerAnswer;

    /**
     * Gets the offer or answer received.
     */
    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
    }

    private String _peerId;

    /**
     * Gets the ID of the peer that sent the offer or answer.
     */
    public String getPeerId() {
        return _peerId;
    }

    private Object _peerState;

    /**
     * Gets the state of the peer that sent the offer or answer.
     */
    public Object getPeerState() {
        return _peerState;
    }

    /**
     * @param offerAnswer The offer or answer received.
     * @param peerId The ID of the peer that sent it.
     * @param peerState The state of that peer.
     */
    public ReceiveOfferAnswerArgs(OfferAnswer offerAnswer, String peerId, Object peerState) {
        _offerAnswer = offerAnswer;
        _peerId = peerId;
        _peerState = peerState;
    }
}
