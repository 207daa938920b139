package fm;

import app.core.SocketContext;

/**
 * Connect-failure details: the error, whether the connect timed out, and the request's timeout.
 */
public class TcpConnectFailureArgs extends SocketContext {

    // Private Members
    private Exception error;
    private boolean timedOut;
    private int timeoutMs;

    // Properties
    public Exception getError() {
        return this.error;
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }

    // Methods
    public void setError(Exception value) {
        this.error = value;
    }

    public void setTimedOut(boolean value) {
        this.timedOut = value;
    }

    public void setTimeoutMs(int value) {
        this.timeoutMs = value;
    }
}
