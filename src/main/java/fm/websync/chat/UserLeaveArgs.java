package fm.websync.chat;

import app.core.ClientSession;
import fm.websync.BaseSuccessArgs;

/**
 * Arguments raised when another user leaves the channel.
 */
public class UserLeaveArgs extends BaseSuccessArgs {
    public ChatUser user;
    public String userId;
    public String userNickname;
    private final String channel;
    private final ClientSession client;

    public UserLeaveArgs(String channel, ClientSession client) {
        this.channel = channel;
        this.client = client;
    }

    /**
     * The user.
     */
    public ChatUser getUser() {
        return user;
    }

    /**
     * The channel.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * The client through which the user came or went.
     */
    public ClientSession getClientSession() {
        return client;
    }
}
