package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 * Arguments of a successful chat join: the channels, whether it was a rejoin, the user bound and the users already there.
 */
public class JoinSuccessArgs extends BaseSuccessArgs {
    public String[] channels;
    public boolean rejoin;
    public String userId;
    public String userNickname;
    public ChatUser[] users;

    /**
     * The channel (the first one).
     */
    public String getChannel() {
        return Extensible.sharedGetChannel(channels);
    }

    /**
     * Whether this was a rejoin.
     */
    public boolean getIsRejoin() {
        return rejoin;
    }

    /**
     * The users already in the channel.
     */
    public ChatUser[] getUsers() {
        return users;
    }
}
