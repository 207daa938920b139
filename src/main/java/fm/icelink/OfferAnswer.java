package fm.icelink;

/**
 * An offer or answer: the SDP message, whether it is an offer, and the tie-breaker of the link
 * that made it.
 */
public class OfferAnswer
{
    /**
     * Creates an offer/answer from its JSON representation.
     */
    public static OfferAnswer fromJson(String value) {
        return Serializer.deserializeOfferAnswer(value);
    }

    /**
     * Gets a JSON representation of the offer/answer.
     */
    public static String toJson(OfferAnswer offerAnswer) {
        return Serializer.serializeOfferAnswer(offerAnswer);
    }

    /**
     * Gets a JSON representation of the offer/answer.
     */
    public String toJson() {
        return OfferAnswer.toJson(this);
    }

    private boolean _isOffer;

    /**
     * Gets whether this is an offer (true) or an answer (false).
     */
    public boolean getIsOffer() {
        return _isOffer;
    }

    public void setIsOffer(boolean value) {
        _isOffer = value;
    }

    private String _sdpMessage;

    /**
     * Gets the SDP message text.
     */
    public String getSdpMessage() {
        return _sdpMessage;
    }

    public void setSdpMessage(String value) {
        _sdpMessage = value;
    }

    private String _tieBreaker;

    /**
     * Gets the tie-breaker of the link that made the offer, used when both peers offer at once.
     */
    public String getTieBreaker() {
        return _tieBreaker;
    }

    public void setTieBreaker(String value) {
        _tieBreaker = value;
    }

    public OfferAnswer() {
    }
}
