package fm;

import app.core.SocketContext;

/**
 * Accept-failure arguments: the listening socket and the error.
 */
public class TcpAcceptFailureArgs extends SocketContext {

    // Private Members
    private Exception error;

    // Methods
    public void setError(Exception value) {
        this.error = value;
    }
}
