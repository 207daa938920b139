package fm.icelink.websync;

import app.core.ExtensibleBase;

/**
 * <para>
 * A class that contains all join conference arguments so that a WebSync client can
 * act as the conference's signalling channel.
 * </para>
 * <para>
 * Pass an instance of this class to the JoinConference extension method to join a
 *               conference.
 * </para>
 */
public  class JoinConferenceArgs extends ExtensibleBase {

/**
 * Only the conference and channel are required. joinConference throws if either is null, and the
 * channel also must not be empty.
 */
private fm.icelink.Conference _conference;
private String _conferenceChannel;
private fm.SingleAction<JoinConferenceCompleteArgs> _onComplete;
private fm.SingleAction<JoinConferenceFailureArgs> _onFailure;
private fm.SingleAction<JoinConferenceReceiveArgs> _onReceive;
private fm.SingleAction<JoinConferenceSuccessArgs> _onSuccess;
/**
 * This is package-private, and joinConference does not read it.
 */
private boolean _rejoin;
/**
 * When null, raiseShouldLink treats every peer as accepted and links it. When set, it is asked for
 * both incoming offers and users who join.
 */
private ShouldLinkCallback _shouldLink;

/**
 * Gets the Conference instance to join.
 */
public fm.icelink.Conference getConference()
{
    return _conference;
}

/**
 * <para>
 * Gets the WebSync channel to use as the conference channel.
 * </para>
 */
public String getConferenceChannel()
{
    return _conferenceChannel;
}

/**
 * Gets the OnComplete handler.
 */
public fm.SingleAction<JoinConferenceCompleteArgs> getOnComplete()
{
    return _onComplete;
}

/**
 * Gets the OnFailure handler.
 */
public fm.SingleAction<JoinConferenceFailureArgs> getOnFailure()
{
    return _onFailure;
}

/**
 * Gets the OnReceive handler.
 */
public fm.SingleAction<JoinConferenceReceiveArgs> getOnReceive()
{
    return _onReceive;
}

/**
 * Gets the OnSuccess handler.
 */
public fm.SingleAction<JoinConferenceSuccessArgs> getOnSuccess()
{
    return _onSuccess;
}

/**
 * Gets a value indicating whether this is rejoining the conference.
 */
boolean getRejoin()
{
    return _rejoin;
}
void setRejoin(boolean value)
{
    _rejoin = value;
}

/**
 * Gets the callback that determines whether or not to establish a peer-to-peer
   connection with a given client.
 */
public ShouldLinkCallback getShouldLink()
{
    return _shouldLink;
}
public void setShouldLink(ShouldLinkCallback value)
{
    _shouldLink = value;
}

/**
 * Sets the Conference instance to join.
 */
public void setConference(fm.icelink.Conference value)
{
    _conference = value;
}

/**
 * <para>
 * Sets the WebSync channel to use as the conference channel.
 * </para>
 */
public void setConferenceChannel(String value)
{
    _conferenceChannel = value;
}

/**
 * Sets the OnComplete handler.
 */
public void setOnComplete(fm.SingleAction<JoinConferenceCompleteArgs> value)
{
    _onComplete = value;
}

/**
 * Sets the OnFailure handler.
 */
public void setOnFailure(fm.SingleAction<JoinConferenceFailureArgs> value)
{
    _onFailure = value;
}

/**
 * Sets the OnReceive handler.
 */
public void setOnReceive(fm.SingleAction<JoinConferenceReceiveArgs> value)
{
    _onReceive = value;
}

/**
 * Sets the OnSuccess handler.
 */
public void setOnSuccess(fm.SingleAction<JoinConferenceSuccessArgs> value)
{
    _onSuccess = value;
}

/**
 * Constructor.
 */
public JoinConferenceArgs(String conferenceChannel, fm.icelink.Conference conference)
{
    // Arguments are stored unchecked. Validation happens only when joinConference runs.
    super();
    setConferenceChannel(conferenceChannel);
    setConference(conference);
}

}
