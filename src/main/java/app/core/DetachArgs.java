/*
 * Detach callback arguments: an ErrorResult plus channel names returned through
 * Extensible.sharedGetChannels.
 */
package app.core;

import fm.websync.Extensible;

public class DetachArgs extends ErrorResult
{
	
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(channels);
	}
	public String[] channels;

}
