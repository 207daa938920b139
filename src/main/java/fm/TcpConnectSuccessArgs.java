package fm;

import app.core.SocketContext;

/**
 * Connect-success arguments carrying a connection id set through its setter.
 */
public class TcpConnectSuccessArgs extends SocketContext {
    
    // Private Members
    private int connectionId;
    
    // Methods
    public void setConnectionId(int value) {
        this.connectionId = value;
    }
        
}
