/*
 * Socket context for a TCP send's failure callback, carrying the exception, a numeric error code,
 * the buffer that was being sent and a timeout flag; only the exception can be read back through a
 * getter.
 */
package fm;

import app.core.SocketContext;

public class TcpSendFailureArgs extends SocketContext {

    // Private Members
    private int errorCode;
    private Exception error;
    private byte[] buffer;
    private boolean timedOut;

    // Properties
    public Exception getError() {
        return this.error;
    }

    // Methods
    public void setBuffer(byte[] value) {
        this.buffer = value;
    }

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
