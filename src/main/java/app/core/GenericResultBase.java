package app.core;

/**
 * Arguments of a static "after response" event: the request's arguments, the response message
 * (peer session) and the error, if the request failed.
 */
public class GenericResultBase<T> extends BaseTransport {
    private T session;
    private BayeuxMessage peerSession;
    private Exception error;

    public T getSession() {
        return session;
    }

    public void setSession(T value) {
        session = value;
    }

    public BayeuxMessage getPeerSession() {
        return peerSession;
    }

    public void setPeerSession(BayeuxMessage value) {
        peerSession = value;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception value) {
        error = value;
    }
}
