/*
 * Holds the completion, failure and success callbacks for a refresh operation. Unlike the other
 * args types here, completion takes RefreshCompleteArgs from app.core. Each callback stays null
 * until set.
 */
package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;
import app.core.RefreshCompleteArgs;

class ICERefreshArgs extends StateBase
{
	private SingleAction<RefreshCompleteArgs> _onComplete;
	public SingleAction<RefreshCompleteArgs> getOnComplete() { return _onComplete; }

	private SingleAction<ICERefreshFailureArgs> _onFailure;
	public SingleAction<ICERefreshFailureArgs> getOnFailure() { return _onFailure; }

    private SingleAction<ICERefreshSuccessArgs> _onSuccess;
	public SingleAction<ICERefreshSuccessArgs> getOnSuccess() { return _onSuccess; }

	public ICERefreshArgs() { }
	
    public void setOnComplete(SingleAction<RefreshCompleteArgs> value) { this._onComplete = value; }
    public void setOnFailure(SingleAction<ICERefreshFailureArgs> value) { this._onFailure = value; }
    public void setOnSuccess(SingleAction<ICERefreshSuccessArgs> value) { this._onSuccess = value; }
}
