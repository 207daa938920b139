/*
 * Extends the socket context with a payload byte array and a separately stored length, both only
 * written here.
 */
package app.core;

public class PayloadMessage extends SocketContext {

    private byte[] _payload;

    private int _length;
    /**
     * Sets the payload.
     */
    public void setPayload(byte[] value) {
        _payload = value;
    }

    public void setLength(int length) {
        this._length = length;
    }

}
