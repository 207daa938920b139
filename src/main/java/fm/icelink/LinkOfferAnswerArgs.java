package fm.icelink;

/**
 * Arguments passed to a link offer/answer event: the local offer or answer to signal to the peer.
 */
public class LinkOfferAnswerArgs extends BaseLinkArgs
{
    private OfferAnswer _offerAnswer;

    public OfferAnswer getOfferAnswer() {
        return _offerAnswer;
    }

    void setOfferAnswer(OfferAnswer value) {
        _offerAnswer = value;
    }

    public LinkOfferAnswerArgs() {
    }
}
