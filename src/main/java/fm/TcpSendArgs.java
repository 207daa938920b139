/*
 * Holds the inputs of one TCP send: the bytes to send, a caller state object, an optional timeout
 * in milliseconds and callbacks typed to the success, failure and completion results. Construction
 * rejects a null buffer; the callbacks stay null until set.
 */
package fm;

import app.core.PayloadMessage;
import app.core.StateBase;

public class TcpSendArgs extends StateBase {

    // Private Members
    private byte[] buffer;
    private SingleAction<PayloadMessage> completeAction;
    private SingleAction<TcpSendFailureArgs> failureAction;
    private SingleAction<TcpSendSuccessArgs> successAction;
    private Object state;
    private int timeoutMs;

    // Properties
    public byte[] getBuffer() {
        return this.buffer;
    }

    public SingleAction<PayloadMessage> getCompleteAction() {
        return this.completeAction;
    }

    public SingleAction<TcpSendFailureArgs> getFailureAction() {
        return this.failureAction;
    }

    public SingleAction<TcpSendSuccessArgs> getSuccessAction() {
        return this.successAction;
    }

    public Object getState() {
        return state;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    /**
     * A timeout applies only when positive; the two-argument constructor passes 0, meaning none.
     */
    public boolean hasTimeout() {
        return this.getTimeoutMs() > 0;
    }

    //Methods
    public void setBuffer(byte[] value) {
        // Keeps the caller's array reference, so later changes to that array show through
        // getBuffer.
        this.buffer = value;
    }

    public void setFailureAction(SingleAction<TcpSendFailureArgs> value) {
        this.failureAction = value;
    }
    
    public void setSuccessAction(SingleAction<TcpSendSuccessArgs> value) {
        this.successAction = value;
    }

    public void setState(Object value) {
        this.state = value;
    }

    public void setTimeoutMs(int value) {
        this.timeoutMs = value;
    }

    // Constructors
    public TcpSendArgs(byte[] buffer, Object state, int timeoutMs) {
        // A null buffer raises a checked Exception; the catch rethrows it through sneakyThrow, so
        // the constructor needs no throws clause while callers still receive the original
        // Exception unwrapped.
        try {
            if (buffer == null) {
                throw new Exception("buffer cannot be null.");
            }
            this.setBuffer(buffer);
            this.setState(state);
            this.setTimeoutMs(timeoutMs);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }
    
    public TcpSendArgs(byte[] buffer, Object state) {
        this(buffer, state, 0);
    }    

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
