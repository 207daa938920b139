/*
 * Carries the messages and data of a reply; only code in this package can set them, and this class
 * declares no getters.
 */
package app.core;

public class ReplyHolder {

    private BayeuxMessage[] messages;
    private Object data;

    //region SETTERS

    void setMessages(BayeuxMessage[] messages) {
        this.messages = messages;
    }

    void setData(Object data) {
        this.data = data;
    }

    //endregion

}
