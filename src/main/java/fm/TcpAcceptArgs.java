package fm;

import app.core.StateBase;

/**
 * Accept request holding complete, failure and success callbacks and caller state.
 */
public class TcpAcceptArgs extends StateBase {

    // Private Members
    private SingleAction<TcpAcceptCompleteArgs> completeAction;
    private SingleAction<TcpAcceptFailureArgs> failureAction;
    private SingleAction<TcpAcceptSuccessArgs> successAction;
    private Object state;

    // Properties
    public SingleAction<TcpAcceptCompleteArgs> getCompleteAction() {
        return this.completeAction;
    }

    public SingleAction<TcpAcceptFailureArgs> getFailureAction() {
        return this.failureAction;
    }

    public SingleAction<TcpAcceptSuccessArgs> getSuccessAction() {
        return this.successAction;
    }

    public Object getState() {
        return this.state;
    }

    public void setCompleteAction(SingleAction<TcpAcceptCompleteArgs> value) {
        this.completeAction = value;
    }

    public void setFailureAction(SingleAction<TcpAcceptFailureArgs> value) {
        this.failureAction = value;
    }

    public void setSuccessAction(SingleAction<TcpAcceptSuccessArgs> value) {
        this.successAction = value;
    }

    // Constructors
    public TcpAcceptArgs(Object state) {
        // The callbacks stay null until assigned through their setters.
        this.state = state;
    }
}
