/*
 * Reads five string fields from a notification JSON object by fixed keys. getString throws on the
 * first missing key and the exception is swallowed, so that field and the ones after it stay null.
 */
package app.core;

import org.json.JSONObject;

public class NotificationMessage {

    public String messageId;
    public String messageText;
    public String senderId;
    public String dateSent;
    public String nickname;

    public NotificationMessage(JSONObject json) {
        try {
            messageId = json.getString("n_messageId");
            messageText = json.getString("n_messgeText");
            senderId = json.getString("n_senderId");
            dateSent = json.getString("n_datesent");
            nickname = json.getString("n_msgNick");
        } catch (Exception ex) {
        }
    }
}
