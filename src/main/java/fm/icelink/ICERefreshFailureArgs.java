/*
 * Carries the exception that made a refresh fail to the refresh-failure callback.
 */
package fm.icelink;

import app.core.StateBase;

class ICERefreshFailureArgs extends StateBase
{
	private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { this._exception = value; }

	public ICERefreshFailureArgs() { }
}
