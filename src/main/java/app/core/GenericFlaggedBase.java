package app.core;

/**
 * Arguments of a static "before request" event: the request's arguments, which a handler may
 * change, and a flag to cancel the request.
 */
public class GenericFlaggedBase<T> extends BaseTransport {
    private T session;
    private boolean cancel;

    public T getSession() {
        return session;
    }

    public void setSession(T value) {
        session = value;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean value) {
        cancel = value;
    }
}
