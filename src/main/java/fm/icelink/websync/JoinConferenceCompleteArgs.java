package fm.icelink.websync;

/**
 * <para>
 * A class that contains information related to completing an attempt to join a WebSync conference.
 * </para>
 */
public  class JoinConferenceCompleteArgs extends app.core.ResultBase {

/**
 * This is copied from the WebSync join args by raiseJoinSuccess and raiseJoinFailure.
 */
boolean __isRejoin;

/**
 * Gets a value indicating whether the join was a rejoin.
 */
public boolean getIsRejoin()
{
    return __isRejoin;
}

/**
 * Constructor
 */
public JoinConferenceCompleteArgs()
{
    super();
}

}
