package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 * Arguments of a successful chat join: the channels, whether it was a rejoin, the user bound and the users already there.
 */
public class JoinSuccessArgs extends BaseSuccessArgs {
    public String[] ˊ;
    public boolean ˋ;
    public String ˎ;
    public String ˏ;
    public ChatUser[] ᐝ;

    /**
     * The channel (the first one).
     */
    public String getChannel() {
        return Extensible.sharedGetChannel(ˊ);
    }

    /**
     * Whether this was a rejoin.
     */
    public boolean getIsRejoin() {
        return ˋ;
    }

    /**
     * The users already in the channel.
     */
    public ChatUser[] getUsers() {
        return ᐝ;
    }
}
