/*
 * Pairs a ConnectRequest with the result of dispatching it: the reply messages, any error, and
 * parameters. Parameters can be set, but this class has no getter for them.
 */
package app.core;

import java.util.HashMap;

public class DispatchMessage extends StateBase {

    private ConnectRequest request;
    private BayeuxMessage[] messages;
    private HashMap<String,String> parameters;
    private Exception error;

    public Exception getError() {
        return error;
    }

    public BayeuxMessage[] getMessages() {
        return messages;
    }

    public ConnectRequest getRequest() {
        return request;
    }

    public DispatchMessage(ConnectRequest request) {
        this.setRequest(request);
    }

    public void setError(Exception value) {
        error = value;
    }

    public void setParameters(HashMap<String,String> value) {
        parameters = value;
    }

    public void setMessages(BayeuxMessage[] value) {
        messages = value;
    }

    public void setRequest(ConnectRequest value) {
        request = value;
    }

}
