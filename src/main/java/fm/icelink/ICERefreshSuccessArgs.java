package fm.icelink;

import app.core.BaseEntity;

/**
 * Carries no data. Its delivery alone signals a successful refresh.
 */
class ICERefreshSuccessArgs extends BaseEntity
{
	public ICERefreshSuccessArgs() { }
}
