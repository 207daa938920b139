package fm.icelink;

import app.core.BaseEntity;

/**
 * Gives the remote address of the permission request to the completion callback.
 */
class ICECreatePermissionCompleteArgs extends BaseEntity
{
	private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { this._remoteAddress = value; }

	public ICECreatePermissionCompleteArgs() { }
}
