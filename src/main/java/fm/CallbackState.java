package fm;

/**
 * A callback with the state it is called back with.
 */
public class CallbackState
{
    private SingleAction<Object> callback;
    private Object state;

    public CallbackState(SingleAction<Object> callback, Object state)
    {
        this.callback = callback;
        this.state = state;
    }

    /**
     * Calls the callback with the state.
     */
    public void invoke()
    {
        callback.invoke(state);
    }
}
