/*
 * Asks a relayed candidate to create a permission for a remote address and holds the completion,
 * failure and success callbacks. ICECheckThread sets the success and failure callbacks and
 * attaches the pair through the dynamic values inherited from StateBase.
 */
package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

class ICECreatePermissionArgs extends StateBase
{
	private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    public void setRemoteAddress(TransportAddress value) { _remoteAddress = value; }
	
	private SingleAction<ICECreatePermissionCompleteArgs> _onComplete;
	public SingleAction<ICECreatePermissionCompleteArgs> getOnComplete() { return _onComplete; }
	
	private SingleAction<ICECreatePermissionFailureArgs> _onFailure;
	public SingleAction<ICECreatePermissionFailureArgs> getOnFailure() { return _onFailure; }
	
	private SingleAction<ICECreatePermissionSuccessArgs> _onSuccess;
	public SingleAction<ICECreatePermissionSuccessArgs> getOnSuccess() { return _onSuccess; }
	
    /**
     * A null address raises a checked Exception, which rethrow passes on unchecked, so this
     * constructor needs no throws clause.
     */
    public ICECreatePermissionArgs(TransportAddress remoteAddress)
    {
        try
        {
            if (remoteAddress == null)
            {
                throw new Exception("remoteAddress cannot be null.");
            }

            this.setRemoteAddress(remoteAddress);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
	
	public void setOnComplete(SingleAction<ICECreatePermissionCompleteArgs> value) { this._onComplete = value; }
    public void setOnFailure(SingleAction<ICECreatePermissionFailureArgs> value) { this._onFailure = value; }
    public void setOnSuccess(SingleAction<ICECreatePermissionSuccessArgs> value) { this._onSuccess = value; }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(...)"; nothing is
        // ever returned.
        throw (T) thrown;
    }
}
