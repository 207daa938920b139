package fm.icelink;

import app.core.BaseEntity;

/**
 * Remote address for which a TURN permission was created. Set only within this package.
 */
class ICECreatePermissionSuccessArgs extends BaseEntity
{
	private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { this._remoteAddress = value; }

	public ICECreatePermissionSuccessArgs() { }
}
