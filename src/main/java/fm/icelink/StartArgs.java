package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * Represents the state associated with a start request.
 */
public class StartArgs extends StateBase
{   

    /**
     * All three callbacks start null. Setting one replaces any earlier value rather than adding to
     * it.
     */
    private SingleAction<StartCompleteArgs> _onComplete;

    /**
     * Gets the callback which will be triggered when the start operation completes.
     */
    public SingleAction<StartCompleteArgs> getOnComplete()
    {
        return _onComplete;   
    }

    /**
     * Holds a single handler. A second setOnFailure call discards the first handler.
     */
    private SingleAction<StartFailureArgs> _onFailure;

    /**
     * Gets the callback which will be triggered when the start operation fails.
     */
    public SingleAction<StartFailureArgs> getOnFailure()
    {
        return _onFailure;   
    }

    /**
     * Holds a single handler. A second setOnSuccess call discards the first handler.
     */
    private SingleAction<StartSuccessArgs> _onSuccess;

    /**
     * Gets the callback which will be triggered when the start operation succeeds.
     */
    public SingleAction<StartSuccessArgs> getOnSuccess()
    {
        return _onSuccess;   
    }

    /**
     * Sets the callback which will be triggered when the start operation completes.
     * @param value The callback which will be triggered when the start operation completes.
     */
    public void setOnComplete(SingleAction<StartCompleteArgs> value)
    {
        _onComplete = value;
    }

    /**
     * Sets the callback which will be triggered when the start operation fails.
     * @param value The callback which will be triggered when the start operation fails.
     */
    public void setOnFailure(SingleAction<StartFailureArgs> value)
    {
        _onFailure = value;
    }

    /**
     * Sets the callback which will be triggered when the start operation succeeds.
     * @param value The callback which will be triggered when the start operation succeeds.
     */
    public void setOnSuccess(SingleAction<StartSuccessArgs> value)
    {
        _onSuccess = value;
    }

}
