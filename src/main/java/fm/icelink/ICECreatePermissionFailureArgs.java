/*
 * Handed to the permission-failure callback. createPermissionFailure puts the exception's message
 * into its warning before marking the pair Failed.
 */
package fm.icelink;

import app.core.StateBase;

class ICECreatePermissionFailureArgs extends StateBase
{
    private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { _exception = value; }
	
	private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { this._remoteAddress = value; }

	public ICECreatePermissionFailureArgs() { }
}
