package fm.icelink;

import app.core.StateBase;

/**
 * ICE accept failure arguments.
 * 
 */
class ICEAcceptFailureArgs extends StateBase 
{
    private Exception _exception;
    /**
     * Get the exception.
     */
    public Exception getException() { return _exception; }  
    
    private OfferAnswer _offerAnswer;
    /**
     * Get the offer or answer.
     */    
    public OfferAnswer getOfferAnswer() { return _offerAnswer; }
    
    /**
     * Initializes a new instance of {@code ICEAcceptFailureArgs}.
     */
    public ICEAcceptFailureArgs()
    {
    }
    
    /**
     * Sets the exception.
     * 
     * @param  exception
     *         The exception.
     */
    void setException(Exception exception)
    {
        this._exception = exception;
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
