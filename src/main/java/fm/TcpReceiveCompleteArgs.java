/*
 * Socket context for a TCP receive's completion callback, recording how many bytes were read.
 */
package fm;

import app.core.SocketContext;

public class TcpReceiveCompleteArgs extends SocketContext {

    // Private Members
    private int bytesRead;
    
    //Methods
    public void setBytesRead(int value) {
        this.bytesRead = value;
    }
}
