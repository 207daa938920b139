package app.core;

import fm.websync.chat.ChatUser;

public class ChatUserRequest2 extends SignalingResult {

    /**
     * The constructor does not set these package-private fields; only super receives the
     * arguments.
     */
    ChatUser user;
    String userToken;
    String userName;

    public ChatUserRequest2(String requestId, ClientSession session)
    {
        super(requestId, session);
    }
}
