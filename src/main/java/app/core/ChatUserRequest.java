/*
 * Success arguments that carry a nickname, a message and a ChatUser; the constructor only forwards
 * name and client to SuccessArgsWithData.
 */
package app.core;

import fm.websync.chat.ChatUser;

public class ChatUserRequest extends SuccessArgsWithData {

    String nickname;
    String message;
    ChatUser chatUser;

    public ChatUserRequest(String name, ClientSession fromClient) {
        super(name, fromClient);
    }
}
