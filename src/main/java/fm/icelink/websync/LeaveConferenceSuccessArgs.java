package fm.icelink.websync;

/**
 * Arguments of a successful conference leave.
 */
public class LeaveConferenceSuccessArgs extends fm.websync.BaseSuccessArgs {
String __conferenceChannel;

public String getConferenceChannel()
{
    return __conferenceChannel;
}

}
