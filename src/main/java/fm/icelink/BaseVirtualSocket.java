package fm.icelink;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.StateBase;

/**
 * Base of the sockets on a VirtualAdapter. It keeps the local address a socket binds to in the
 * adapters' shared table, the threads its receives and sends run on, and the closed state; closing
 * stops the threads and frees the bound address.
 */
public abstract class BaseVirtualSocket
{
    private ExecutorService _receiveExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService _sendExecutor = Executors.newFixedThreadPool(1);
    private Object _closeLock = new Object();

    private String _protocol;
    private VirtualAdapter _adapter;
    private String _localIPAddress;
    private int _localPort;
    private boolean _bound;
    private boolean _closed;

    /**
     * The protocol ("tcp" or "udp") names the table the socket binds in.
     */
    protected BaseVirtualSocket(String protocol, VirtualAdapter adapter)
    {
        _protocol = protocol;
        _adapter = adapter;
    }

    public String getLocalIPAddress()
    {
        return _localIPAddress;
    }

    public int getLocalPort()
    {
        return _localPort;
    }

    public boolean getIsClosed()
    {
        return _closed;
    }

    /**
     * Port 0 picks a free virtual port. A port already bound throws.
     */
    public void bind(String ipAddress, int port) throws Exception
    {
        _localPort = VirtualAdapter.bind(_protocol, ipAddress, port, this);
        _localIPAddress = ipAddress;
        _bound = true;
    }

    /**
     * Closes the socket once; later calls do nothing. Ends the receive and send threads, frees the
     * bound address, then runs onClosed.
     */
    public void close()
    {
        synchronized (_closeLock)
        {
            if (_closed)
            {
                return;
            }
            _closed = true;
        }
        for (Runnable queued : _receiveExecutor.shutdownNow())
        {
            queued.run();
        }
        for (Runnable queued : _sendExecutor.shutdownNow())
        {
            queued.run();
        }
        if (_bound)
        {
            VirtualAdapter.unbind(_protocol, _localIPAddress, _localPort, this);
        }
        onClosed();
    }

    /**
     * Runs at the end of the first close. Does nothing here.
     */
    protected void onClosed()
    {
    }

    /**
     * One asynchronous request: perform does the work and raises success; fail and complete raise
     * the failure and complete events.
     */
    protected interface AsyncOperation
    {
        void perform() throws Exception;

        void fail(Exception ex);

        void complete();
    }

    protected void runOnReceiveExecutor(AsyncOperation operation)
    {
        runAsync(_receiveExecutor, operation);
    }

    protected void runOnSendExecutor(AsyncOperation operation)
    {
        runAsync(_sendExecutor, operation);
    }

    /**
     * Runs the operation on executor. An exception from perform, or a closed executor, makes it
     * fail; complete runs after success or failure.
     */
    private void runAsync(ExecutorService executor, final AsyncOperation operation)
    {
        try
        {
            executor.submit(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        if (_closed)
                        {
                            throw new Exception("Socket is closed.");
                        }
                        operation.perform();
                    }
                    catch (Exception ex)
                    {
                        operation.fail(ex);
                    }
                    operation.complete();
                }
            });
        }
        catch (Exception ex)
        {
            operation.fail(ex);
            operation.complete();
        }
    }

    /**
     * Each raised args object gets its own copy of the request's dynamic properties, so the sockets
     * stored in it (this one under key) do not leak into args shared between sockets.
     */
    protected void copyDynamicProperties(StateBase raised, HashMap<String, Object> dynamicProperties, String key)
    {
        raised.setDynamicProperties(new HashMap<String, Object>(dynamicProperties));
        raised.setDynamicValue(key, this);
    }
}
