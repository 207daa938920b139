package fm.icelink.websync;

/**
 * <para>
 * A class that contains information related to a WebSync conference failure.
 * </para>
 */
public  class JoinConferenceFailureArgs extends app.core.ErrorResult {

/**
 * This is filled by raiseJoinFailure from the State's channel, not from the WebSync failure args.
 */
String __conferenceChannel;
boolean __isRejoin;

/**
 * Gets the conference channel which failed.
 */
public String getConferenceChannel()
{
    return __conferenceChannel;
}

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
public JoinConferenceFailureArgs()
{
    super();
}

}
