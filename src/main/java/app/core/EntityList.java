package app.core;

import fm.websync.Client;

/**
 * Arguments of a static "request ended" event: the request's arguments, the response message, the
 * error if any, and where per-channel receive actions are registered.
 */
public class EntityList<T> extends BaseTransport {
    private T session;
    private BayeuxMessage request;
    private Exception error;

    public T getSession() {
        return session;
    }

    public void setSession(T value) {
        session = value;
    }

    /**
     * The response message.
     */
    public BayeuxMessage getRequest() {
        return request;
    }

    public void setRequest(BayeuxMessage value) {
        request = value;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception value) {
        error = value;
    }

    public Client.CustomReceivers getSubscriptions() {
        return super.getClient().getCustomReceivers();
    }
}
