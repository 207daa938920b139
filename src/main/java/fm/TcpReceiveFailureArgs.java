/*
 * Socket context passed to a TCP receive's failure callback, carrying the exception, a numeric
 * error code and whether the failure was a timeout; only the exception has a getter.
 */
package fm;

import app.core.SocketContext;

public class TcpReceiveFailureArgs extends SocketContext {

    // Private Members
    private int errorCode;
    private Exception error;
    private boolean timedOut;

    // Properties
    public Exception getError() {
        return this.error;
    }

    // Methods
    public void setError(Exception value) {
        this.error = value;
    }

    public void setTimedOut(boolean value) {
        this.timedOut = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }
}
