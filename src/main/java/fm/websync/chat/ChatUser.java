package fm.websync.chat;

import app.core.OptionalValue;
import fm.websync.Record;

import java.util.HashMap;

/**
 * A chat user: the user ID and nickname bound in the channel, and the client it was seen through.
 */
public class ChatUser {
    private final String userId;
    private final String userNickname;
    private final OptionalValue clientId;
    private final HashMap<String, Record> boundRecords;
    private HashMap clients;

    public ChatUser(String userId, String userNickname, OptionalValue clientId, HashMap<String, Record> boundRecords) {
        this.userId = userId;
        this.userNickname = userNickname;
        this.clientId = clientId;
        this.boundRecords = boundRecords;
    }

    /**
     * The user ID.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * The user nickname.
     */
    public String getUserNickname() {
        return userNickname;
    }

    /**
     * The records the user's client has bound.
     */
    public HashMap<String, Record> getBoundRecords() {
        return boundRecords;
    }

    /**
     * Sets the user's clients (client ID to bound records), as the chat extension tracks them.
     */
    public void setClients(HashMap clients) {
        this.clients = clients;
    }
}
