package fm.icelink.websync;

import fm.websync.chat.ChatUser;

/**
 * Arguments of a successful conference join: the conference channel, the users already there and
 * whether it was a rejoin.
 */
public class JoinConferenceSuccessArgs extends fm.websync.BaseSuccessArgs {
String __conferenceChannel;
ChatUser[] __users;
boolean __isRejoin;

public String getConferenceChannel()
{
    return __conferenceChannel;
}

public ChatUser[] getUsers()
{
    return __users;
}

public boolean getIsRejoin()
{
    return __isRejoin;
}

public JoinConferenceSuccessArgs()
{
    super();
}

}
