/*
 * Socket context for a TCP receive's success callback; the received byte array and its count are
 * set independently of each other.
 */
package fm;

import app.core.SocketContext;

public class TcpReceiveSuccessArgs extends SocketContext {

    // Private Members
    private byte[] data;
    private int count;

    // Properties
    public byte[] getData() {
        return this.data;
    }

    //Methods
    public void setData(byte[] value) {
        this.data = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
