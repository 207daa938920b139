/*
 * Handed to the disconnect-completion callback with the reason and an exception. Only package code
 * can set either value.
 */
package fm.icelink;

import app.core.StateBase;

class ICEDisconnectCompleteArgs extends StateBase
{
	private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { this._exception = value; }
	
	private String _reason;
    public String getReason() { return _reason; }
    void setReason(String value) { this._reason = value; }

	public ICEDisconnectCompleteArgs() { }
}
