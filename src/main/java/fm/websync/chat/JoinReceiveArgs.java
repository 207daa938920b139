package fm.websync.chat;

import app.core.ChannelMessage;
import fm.websync.ConnectionType;

/**
 * Arguments of a message received on a joined channel, with the user that published it.
 */
public class JoinReceiveArgs extends ChannelMessage {
    public ChatUser user;
    public String userId;
    public String userNickname;

    public JoinReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
        super(channel, dataJson, dataBytes, connectionType, reconnectAfter);
    }

    /**
     * The user that published the message.
     */
    public ChatUser getPublishingUser() {
        return user;
    }
}
