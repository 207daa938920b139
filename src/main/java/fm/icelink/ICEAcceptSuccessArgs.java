package fm.icelink;

import app.core.StateBase;

/**
 * ICE accept success arguments.
 * 
 */
class ICEAcceptSuccessArgs extends StateBase 
{
    private ICEMediaStream[] _mediaStreams;
    /**
     * Get the ICE media streams.
     */     
    public ICEMediaStream[] getMediaStreams() { return _mediaStreams; }
    
    private OfferAnswer _offerAnswer;
    /**
     * Get the offer or answer.
     */    
    public OfferAnswer getOfferAnswer() { return _offerAnswer; }    
        
    /**
     * Initializes a new instance of {@code ICEAcceptSuccessArgs}.
     */
    public ICEAcceptSuccessArgs()
    {
    }
    
    /**
     * Sets the ICE media streams.
     * 
     * @param  mediaStreams
     *         The ICE media streams.
     */
    void setMediaStreams(ICEMediaStream[] mediaStreams)
    {
        this._mediaStreams = mediaStreams;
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
