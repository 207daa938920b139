package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * ICE accept arguments.
 * 
 */
class ICEAcceptArgs extends StateBase 
{
    private OfferAnswer _offerAnswer;
    /**
     * Get the offer or answer.
     */    
    public OfferAnswer getOfferAnswer() { return _offerAnswer; }
    
    private SingleAction<ICEAcceptCompleteArgs> _onComplete;
    /**
     * Get the method that will be executed when accept completes.
     */
    public SingleAction<ICEAcceptCompleteArgs> getOnComplete() { return _onComplete; }
        
    private SingleAction<ICEAcceptFailureArgs> _onFailure;
    /**
     * Gets the method that will be executed when accept fails.
     */        
    public SingleAction<ICEAcceptFailureArgs> getOnFailure() { return _onFailure; }
            
    private SingleAction<ICEAcceptSuccessArgs> _onSuccess;
    /**
     * Get the method that will be executed when accept succeeds.
     */
    public SingleAction<ICEAcceptSuccessArgs> getOnSuccess() { return _onSuccess; }     
    
    /**
     * Initializes a new instance of {@code ICEAcceptArgs}.
     * 
     * @param  offerAnswer 
     *         The offer or answer.
     */
    public ICEAcceptArgs(OfferAnswer offerAnswer)
    {
        if (offerAnswer == null) throw sneakyThrow(new Exception("offerAnswer cannot be null."));                        
        setOfferAnswer(offerAnswer);
    }  
    
    /**
     * Sets the offer or answer.
     * 
     * @param  offerAnswer
     *         The offer or answer.
     */
    public void setOfferAnswer(OfferAnswer offerAnswer)
    {
        this._offerAnswer = offerAnswer;
    }
    
    /**
     * Sets the method to be executed when accept completes.
     * 
     * @param  action
     *         The method to be executed when accept completes.
     */
    public void setOnComplete(SingleAction<ICEAcceptCompleteArgs> action) 
    {
        this._onComplete = action;
    }
            
    /**
     * Sets the method to be executed when accept fails.
     * 
     * @param  action
     *         The method to be executed when accept fails.
     */
    public void setOnFailure(SingleAction<ICEAcceptFailureArgs> action)  
    {
        this._onFailure = action;
    }
    
    /**
     * Sets the method to be executed when accept succeeds.
     * 
     * @param  action
     *         The method to be executed when accept succeeds.
     */
    public void setOnSuccess(SingleAction<ICEAcceptSuccessArgs> action)
    {
        this._onSuccess = action;
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
