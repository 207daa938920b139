package fm.icelink;

import app.core.StateBase;

/// <summary>
/// Arguments for the link subscribers.
/// </summary>
public abstract class BaseLinkArgs extends StateBase
{
	// *** Fields ***

	private Conference _conference;
	private Link _link;

	// *** Properties ***

    /// <summary>
    /// Conference of this link.
    /// </summary>
	public Conference getConference()
	{
		return _conference;
	}
	public void setConference(Conference value)
	{
		_conference = value;
	}

	/// <summary>
    /// Link.
    /// </summary>
	public Link getLink()
	{
		return _link;
	}
	public void setLink(Link value)
	{
		_link = value;
	}

	/// <summary>
    /// ID of the peer on the other end of the link.
    /// </summary>
	public String getPeerId()
	{
		return getLink().getPeerId();
	}

	/// <summary>
    /// State of the peer on the other end of the link.
    /// </summary>
	public Object getPeerState()
	{
		Link link = getLink();
		return link.getPeerState();
	}

}
