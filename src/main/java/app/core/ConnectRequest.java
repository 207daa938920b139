/*
 * Holds everything needed for one connect request: the target url, string parameters, the Bayeux
 * messages to send, a timeout, caller state, and handlers for success, failure, completion and
 * session messages. Fields are plain get/set pairs with no validation. The constructor sets the
 * parameters and a timeout of 15000.
 */
package app.core;

import fm.SingleAction;

import java.util.HashMap;

public class ConnectRequest extends StateBase {

    private int timeout;
    private String url;
    private HashMap<String, String> parameters;
    private BayeuxMessage[] messages;
    private SingleAction<RelayMessage> successHandler;
    private SingleAction<RelayEvent> failureHandler;
    private Object state;
    private SingleAction<ReplyHolder> completionHandler;
    private SingleAction<ClientMessage> sessionHandler;

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Returns true only when every message has fm.dbin explicitly set to false while isBinaryData
     * reports binary data. The first message that fails any of the three tests returns false, and
     * an empty message array returns true.
     */
    public boolean areAllValid() {
        for (BayeuxMessage message : getMessages()) {
            if (!message.getDataBinary().hasValue() || message.getDataBinary().getValue() || !message.isBinaryData()) {
                return false;
            }
        }

        return true;
    }

    public BayeuxMessage[] getMessages() {
        return messages;
    }

    public SingleAction<RelayMessage> getSuccessHandler() {
        return successHandler;
    }

    public SingleAction<RelayEvent> getFailureHandler() {
        return failureHandler;
    }

    public SingleAction<ReplyHolder> getCompletionHandler() {
        return completionHandler;
    }

    public SingleAction<ClientMessage> getSessionHandler() {
        return sessionHandler;
    }

    public Object getState() {
        return state;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The timeout default is set here, so a request built without setTimeout carries 15000.
     */
    public ConnectRequest(HashMap<String, String> parameters) {
        this.setTimeout(15000);
        this.setParameters(parameters);
    }

    public void setParameters(HashMap<String, String> value) {
        parameters = value;
    }

    public void setMessages(BayeuxMessage[] value) {
        messages = value;
    }

    public void setSuccessHandler(SingleAction<RelayMessage> value) {
        successHandler = value;
    }

    public void setFailureHandler(SingleAction<RelayEvent> value) {
        failureHandler = value;
    }

    public void setCompletionHandler(SingleAction<ReplyHolder> value) {
        completionHandler = value;
    }

    public void setSessionHandler(SingleAction<ClientMessage> value) {
        sessionHandler = value;
    }

    public void setState(Object value) {
        state = value;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    public void setUrl(String value) {
        url = value;
    }

}
