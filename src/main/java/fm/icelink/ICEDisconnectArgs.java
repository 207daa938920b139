/*
 * Holds the reason for a disconnect and the callback to run when it completes. The constructor
 * stores the reason without checking it, so a null reason is kept as is.
 */
package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

class ICEDisconnectArgs extends StateBase
{
	private String _reason;
    public String getReason() { return _reason; }
    public void setReason(String value) { this._reason = value; }
	
	private SingleAction<ICEDisconnectCompleteArgs> _onComplete;
	public SingleAction<ICEDisconnectCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(SingleAction<ICEDisconnectCompleteArgs> value) { _onComplete = value; }
	
	public ICEDisconnectArgs(String reason)
	{
        this.setReason(reason);
	}
}
