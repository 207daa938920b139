package fm.icelink;

import app.core.StateBase;

/**
 * ICE accept complete arguments.
 * 
 */
class ICEAcceptCompleteArgs extends StateBase
{
    private OfferAnswer _offerAnswer;
    /**
     * Get the offer or answer.
     */
    public OfferAnswer getOfferAnswer() { return _offerAnswer; }
    
    /**
     * Initializes a new instance of {@code ICEAcceptCompleteArgs}.
     */
    public ICEAcceptCompleteArgs()
    {
    }    
    
    /**
     * Sets the offer or answer.
     * 
     * @param  offerAnswer 
     *         The offer or answer.
     */
    void setOfferAnswer(OfferAnswer offerAnswer)
    {
        this._offerAnswer = offerAnswer;
    }
}
