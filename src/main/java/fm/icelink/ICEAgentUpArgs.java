/*
 * Carries the media streams and the agent role that go with an ICE agent up event; only code in
 * the package can set them.
 */
package fm.icelink;

import app.core.StateBase;

class ICEAgentUpArgs extends StateBase
{
    private ICEMediaStream[] _mediaStreams;

	public ICEMediaStream[] getMediaStreams()
	{
        return _mediaStreams;
	}

	void setMediaStreams(ICEMediaStream[] value)
	{
		_mediaStreams = value;
	}

    private ICEAgentRole _role;

	public ICEAgentRole getRole()
	{
        return _role;
	}

	void setRole(ICEAgentRole value)
	{
		_role = value;
	}
	
	public ICEAgentUpArgs() {}
}
