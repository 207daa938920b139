package app.core;

import fm.SingleAction;

/**
 * One request of the client in flight: the caller's arguments, the message sent for them, the
 * reply matched to it (or the error), and the client's handler for the reply.
 */
public class ClientEventArgs {
    private final Object args;
    private final BayeuxMessage request;
    private final SingleAction<ClientEventArgs> callback;
    private BayeuxMessage response;
    private Exception exception;

    public ClientEventArgs(Object args, BayeuxMessage request, SingleAction<ClientEventArgs> callback) {
        this.args = args;
        this.request = request;
        this.callback = callback;
    }

    public Object getArgs() {
        return args;
    }

    public BayeuxMessage getRequest() {
        return request;
    }

    public SingleAction<ClientEventArgs> getCallback() {
        return callback;
    }

    public BayeuxMessage getResponse() {
        return response;
    }

    public void setResponse(BayeuxMessage value) {
        response = value;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception value) {
        exception = value;
    }
}
