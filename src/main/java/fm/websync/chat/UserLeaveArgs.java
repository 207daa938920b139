package fm.websync.chat;

import app.core.ClientSession;
import fm.websync.BaseSuccessArgs;

/**
 * Arguments raised when another user leaves the channel.
 */
public class UserLeaveArgs extends BaseSuccessArgs {
    public ChatUser ˊ;
    public String ˋ;
    public String ˎ;
    private final String channel;
    private final ClientSession client;

    public UserLeaveArgs(String channel, ClientSession client) {
        this.channel = channel;
        this.client = client;
    }

    /**
     * The user.
     */
    public ChatUser ˊ() {
        return ˊ;
    }

    /**
     * The channel.
     */
    public String ˋ() {
        return channel;
    }

    /**
     * The client through which the user came or went.
     */
    public ClientSession ˎ() {
        return client;
    }
}
