package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * Represents the state associated with a stop request.
 */
public class StopArgs extends StateBase
{   

    /**
     * All three callbacks start null. Setting one replaces any earlier value rather than adding to
     * it.
     */
    private SingleAction<StopCompleteArgs> _onComplete;

    /**
     * Gets the callback which will be triggered when the stop operation completes.
     */
    public SingleAction<StopCompleteArgs> getOnComplete()
    {
        return _onComplete;   
    }

    /**
     * Holds a single handler. A second setOnFailure call discards the first handler.
     */
    private SingleAction<StopFailureArgs> _onFailure;

    /**
     * Gets the callback which will be triggered when the stop operation fails.
     */
    public SingleAction<StopFailureArgs> getOnFailure()
    {
        return _onFailure;   
    }

    /**
     * Holds a single handler. A second setOnSuccess call discards the first handler.
     */
    private SingleAction<StopSuccessArgs> _onSuccess;

    /**
     * Gets the callback which will be triggered when the stop operation succeeds.
     */
    public SingleAction<StopSuccessArgs> getOnSuccess()
    {
        return _onSuccess;   
    }

    /**
     * Sets the callback which will be triggered when the stop operation completes.
     * @param value The callback which will be triggered when the stop operation completes.
     */
    public void setOnComplete(SingleAction<StopCompleteArgs> value)
    {
        _onComplete = value;
    }

    /**
     * Sets the callback which will be triggered when the stop operation fails.
     * @param value The callback which will be triggered when the stop operation fails.
     */
    public void setOnFailure(SingleAction<StopFailureArgs> value)
    {
        _onFailure = value;
    }

    /**
     * Sets the callback which will be triggered when the stop operation succeeds.
     * @param value The callback which will be triggered when the stop operation succeeds.
     */
    public void setOnSuccess(SingleAction<StopSuccessArgs> value)
    {
        _onSuccess = value;
    }

}
