package fm;

import app.core.SocketCounter;
import app.core.StateBase;

/**
 * Connect request: the remote address and port, caller state, a timeout in milliseconds and the
 * callbacks.
 */
public class TcpConnectArgs extends StateBase {

    // Private Members
    private String ipAddress;
    private int port;
    private Object state;
    private int timeoutMs;
    private SingleAction<SocketCounter> completeAction;
    private SingleAction<TcpConnectFailureArgs> failureAction;
    private SingleAction<TcpConnectSuccessArgs> successAction;

    // Properties
    public String getIPAddress() {
        return this.ipAddress;
    }

    public int getPort() {
        return this.port;
    }

    public Object getState() {
        return this.state;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public SingleAction<SocketCounter> getCompleteAction() {
        return this.completeAction;
    }

    public SingleAction<TcpConnectFailureArgs> getFailureAction() {
        return this.failureAction;
    }

    public SingleAction<TcpConnectSuccessArgs> getSuccessAction() {
        return this.successAction;
    }

    public void setTimeoutMs(int value) {
        this.timeoutMs = value;
    }

    public void setCompleteAction(SingleAction<SocketCounter> value) {
        this.completeAction = value;
    }

    public void setFailureAction(SingleAction<TcpConnectFailureArgs> value) {
        this.failureAction = value;
    }

    public void setSuccessAction(SingleAction<TcpConnectSuccessArgs> value) {
        this.successAction = value;
    }

    // Constructors
    public TcpConnectArgs(String ipAddress, int port, Object state) {
        // The timeout starts at 0, which means none; callbacks stay null until set.
        this.ipAddress = ipAddress;
        this.port = port;
        this.state = state;
    }
}
