package fm.icelink;

import app.core.BaseEntity;

/**
 * Holds the exception that made a refresh fail.
 */
class ICERefreshFailureArgs extends BaseEntity
{
	private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { this._exception = value; }

	public ICERefreshFailureArgs() { }
}
