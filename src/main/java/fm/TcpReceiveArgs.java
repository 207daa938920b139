/*
 * Holds the inputs of one TCP receive: a caller state object, an optional timeout in milliseconds,
 * and three callbacks for success, failure and completion, each typed to its own result args
 * class. The constructors set only state and timeout, so the callbacks stay null until their
 * setters are called.
 */
package fm;

import app.core.StateBase;

public class TcpReceiveArgs extends StateBase {

    // Private Members
    private SingleAction<TcpReceiveCompleteArgs> completeAction;
    private SingleAction<TcpReceiveFailureArgs> failureAction;
    private SingleAction<TcpReceiveSuccessArgs> successAction;
    private Object state;
    private int timeoutMs;

    // Properties
    public SingleAction<TcpReceiveCompleteArgs> getCompleteAction() {
        return this.completeAction;
    }

    public SingleAction<TcpReceiveFailureArgs> getFailureAction() {
        return this.failureAction;
    }

    public SingleAction<TcpReceiveSuccessArgs> getSuccessAction() {
        return this.successAction;
    }

    public Object getState() {
        return state;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    /**
     * True only for a positive timeout; 0, which the one-argument constructor passes, or any
     * negative value means no timeout.
     */
    public boolean hasTimeout() {
        return this.getTimeoutMs() > 0;
    }

    public void setCompleteAction(SingleAction<TcpReceiveCompleteArgs> value) {
        this.completeAction = value;
    }

    public void setFailureAction(SingleAction<TcpReceiveFailureArgs> value) {
        this.failureAction = value;
    }

    public void setSuccessAction(SingleAction<TcpReceiveSuccessArgs> value) {
        this.successAction = value;
    }

    public void setState(Object value) {
        this.state = value;
    }

    public void setTimeoutMs(int value) {
        this.timeoutMs = value;
    }

    // Constructors
    public TcpReceiveArgs(Object state, int timeoutMs) {
        this.setState(state);
        this.setTimeoutMs(timeoutMs);
    }

    /**
     * Delegates with a timeout of 0, so hasTimeout returns false for objects built this way.
     */
    public TcpReceiveArgs(Object state) {
        this(state, 0);
    }
}
