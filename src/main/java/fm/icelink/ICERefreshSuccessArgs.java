/*
 * Passed to the refresh-success callback; it adds no fields of its own.
 */
package fm.icelink;

import app.core.StateBase;

class ICERefreshSuccessArgs extends StateBase
{
	public ICERefreshSuccessArgs() { }
}
