/*
 * Success arguments that carry channel names, returned through Extensible.sharedGetChannels, and a
 * dirty flag.
 */
package app.core;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

public class AttachSuccessArgs extends BaseSuccessArgs
{
	
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(channels);
	}
	public String[] channels;
	public boolean dirty;

}
