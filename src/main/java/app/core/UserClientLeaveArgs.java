package app.core;

import fm.websync.chat.ChatUser;

public class UserClientLeaveArgs extends SignalingResult {

    /**
     * The constructor does not set these package-private fields; only super receives the
     * arguments.
     */
    ChatUser user;
    String userToken;
    String userName;

    public UserClientLeaveArgs(String requestId, ClientSession session)
    {
        super(requestId, session);
    }
}
