/*
 * Holds the inputs of one UDP receive: a caller state object and callbacks for success, failure
 * and completion, each typed to its own result args class. Unlike the TCP receive args, there is
 * no timeout. The constructor sets only state; the callbacks stay null until their setters are
 * called.
 */
package fm;

import app.core.StateBase;

public class UdpReceiveArgs extends StateBase {

    // Private Members
    private SingleAction<UdpReceiveCompleteArgs> completeAction;
    private SingleAction<UdpReceiveFailureArgs> failureAction;
    private SingleAction<UdpReceiveSuccessArgs> successAction;
    private Object state;

    // Properties
    public SingleAction<UdpReceiveCompleteArgs> getCompleteAction() {
        return this.completeAction;
    }

    public SingleAction<UdpReceiveFailureArgs> getFailureAction() {
        return this.failureAction;
    }

    public SingleAction<UdpReceiveSuccessArgs> getSuccessAction() {
        return this.successAction;
    }

    public Object getState() {
        return state;
    }

    public void setCompleteAction(SingleAction<UdpReceiveCompleteArgs> value) {
        this.completeAction = value;
    }

    public void setFailureAction(SingleAction<UdpReceiveFailureArgs> value) {
        this.failureAction = value;
    }

    public void setSuccessAction(SingleAction<UdpReceiveSuccessArgs> value) {
        this.successAction = value;
    }

    public void setState(Object value) {
        this.state = value;
    }

    // Constructors
    public UdpReceiveArgs(Object state) {
        this.setState(state);
    }
}
