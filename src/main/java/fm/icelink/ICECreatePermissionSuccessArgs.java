/*
 * Carries the remote address to the permission-success callback. Only package code sets it.
 */
package fm.icelink;

import app.core.StateBase;

class ICECreatePermissionSuccessArgs extends StateBase
{
	private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { this._remoteAddress = value; }

	public ICECreatePermissionSuccessArgs() { }
}
