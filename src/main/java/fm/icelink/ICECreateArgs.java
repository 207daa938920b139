/*
 * Holds the completion, failure and success callbacks for a create operation, each taking its own
 * args type. A callback stays null until its setter is called, and the class inherits StateBase
 * like the other args types.
 */
package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

class ICECreateArgs extends StateBase
{
	private SingleAction<ICECreateCompleteArgs> _onComplete;
	public SingleAction<ICECreateCompleteArgs> getOnComplete() { return _onComplete; }

	private SingleAction<ICECreateFailureArgs> _onFailure;
	public SingleAction<ICECreateFailureArgs> getOnFailure() { return _onFailure; }

    private SingleAction<ICECreateSuccessArgs> _onSuccess;
	public SingleAction<ICECreateSuccessArgs> getOnSuccess() { return _onSuccess; }

	public ICECreateArgs() { }
	
    public void setOnComplete(SingleAction<ICECreateCompleteArgs> value) { this._onComplete = value; }
    public void setOnFailure(SingleAction<ICECreateFailureArgs> value) { this._onFailure = value; }
    public void setOnSuccess(SingleAction<ICECreateSuccessArgs> value) { this._onSuccess = value; }
}
