package app.core;

/**
 * The setters are package-private, so only app.core can fill a reply.
 */
public class ReplyHolder {

    private Message2[] messages;
    private Object data;

    //region SETTERS

    void setMessages(Message2[] messages) {
        this.messages = messages;
    }

    void setData(Object data) {
        this.data = data;
    }

    //endregion

}
