package fm.icelink;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.PayloadMessage;
import app.core.SocketContext;
import app.core.VirtualSocketAccessor;
import app.core.VirtualTcpAcceptSockets;
import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpAcceptFailureArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSendArgs;
import fm.TcpSendFailureArgs;
import fm.TcpSendSuccessArgs;

/**
 * A TCP socket on a VirtualAdapter. A bound socket listens: connections queued on it come out of
 * acceptAsync as new virtual sockets. A connected socket writes into its peer's inbound queue and
 * reads from its own. The args it raises have no TcpSocket; accept args carry the virtual sockets
 * for VirtualSocketAccessor and VirtualTcpAcceptSockets instead.
 */
public class VirtualTcpSocket
{
    private static final String Protocol = "tcp";

    private ExecutorService _receiveExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService _sendExecutor = Executors.newFixedThreadPool(1);
    private LinkedBlockingQueue<VirtualTcpSocket> _pending = new LinkedBlockingQueue<VirtualTcpSocket>();
    private LinkedBlockingQueue<byte[]> _inbound = new LinkedBlockingQueue<byte[]>();
    private Object _closeLock = new Object();

    private VirtualAdapter _adapter;
    private VirtualTcpSocket _peer;
    private String _localIPAddress;
    private int _localPort;
    private boolean _bound;
    private boolean _closed;

    public VirtualTcpSocket(VirtualAdapter adapter)
    {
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

    /**
     * Null and 0 unless connected.
     */
    public String getRemoteIPAddress()
    {
        return (_peer == null) ? null : _peer._localIPAddress;
    }

    public int getRemotePort()
    {
        return (_peer == null) ? 0 : _peer._localPort;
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
        _localPort = VirtualAdapter.bind(Protocol, ipAddress, port, this);
        _localIPAddress = ipAddress;
        _bound = true;
    }

    /**
     * Waits for the next queued connection. Closing the socket ends the wait with a failure; the
     * complete action runs after success or failure.
     */
    public void acceptAsync(final TcpAcceptArgs args)
    {
        try
        {
            _receiveExecutor.submit(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        VirtualTcpSocket accepted = _pending.take();
                        if (args.getSuccessAction() != null)
                        {
                            TcpAcceptSuccessArgs successArgs = new TcpAcceptSuccessArgs();
                            prepare(successArgs, args.getDynamicProperties(), args.getState());
                            successArgs.setDynamicValue(VirtualTcpAcceptSockets.KEY, accepted);
                            args.getSuccessAction().invoke(successArgs);
                        }
                    }
                    catch (Exception ex)
                    {
                        acceptFailure(args, ex);
                    }
                    acceptComplete(args);
                }
            });
        }
        catch (Exception ex)
        {
            acceptFailure(args, ex);
            acceptComplete(args);
        }
    }

    /**
     * Waits for the next chunk from the peer. Closing either end ends the wait with a failure; the
     * complete action runs after success or failure.
     */
    public void receiveAsync(final TcpReceiveArgs args)
    {
        try
        {
            _receiveExecutor.submit(new Runnable()
            {
                public void run()
                {
                    int count = 0;
                    try
                    {
                        byte[] data = _inbound.take();
                        if (data.length == 0)
                        {
                            // An empty chunk marks the peer's close.
                            close();
                            throw new Exception("Connection closed by remote end.");
                        }
                        count = data.length;
                        if (args.getSuccessAction() != null)
                        {
                            TcpReceiveSuccessArgs successArgs = new TcpReceiveSuccessArgs();
                            prepare(successArgs, args.getDynamicProperties(), args.getState());
                            successArgs.setData(data);
                            successArgs.setCount(count);
                            args.getSuccessAction().invoke(successArgs);
                        }
                    }
                    catch (Exception ex)
                    {
                        count = 0;
                        receiveFailure(args, ex);
                    }
                    receiveComplete(args, count);
                }
            });
        }
        catch (Exception ex)
        {
            receiveFailure(args, ex);
            receiveComplete(args, 0);
        }
    }

    /**
     * Hands a copy of data to the peer and returns its length; throws when closed or unconnected.
     */
    public int send(byte[] data)
    {
        VirtualTcpSocket peer = _peer;
        if (_closed || peer == null || peer._closed)
        {
            throw new IllegalStateException("Virtual socket is not connected.");
        }
        if (data.length > 0)
        {
            peer._inbound.offer(data.clone());
        }
        return data.length;
    }

    public void sendAsync(final TcpSendArgs args)
    {
        try
        {
            _sendExecutor.submit(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        int sent = send(args.getBuffer());
                        if (args.getSuccessAction() != null)
                        {
                            TcpSendSuccessArgs successArgs = new TcpSendSuccessArgs();
                            prepare(successArgs, args.getDynamicProperties(), args.getState());
                            successArgs.setBuffer(args.getBuffer());
                            successArgs.setBytesSent(sent);
                            args.getSuccessAction().invoke(successArgs);
                        }
                    }
                    catch (Exception ex)
                    {
                        sendFailure(args, ex);
                    }
                    sendComplete(args);
                }
            });
        }
        catch (Exception ex)
        {
            sendFailure(args, ex);
            sendComplete(args);
        }
    }

    /**
     * Closing a connected socket tells the peer, whose next receive then fails and closes it.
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
        _receiveExecutor.shutdownNow();
        _sendExecutor.shutdownNow();
        if (_bound)
        {
            VirtualAdapter.unbind(Protocol, _localIPAddress, _localPort, this);
        }
        if (_peer != null)
        {
            _peer._inbound.offer(new byte[0]);
        }
    }

    /**
     * Each raised args object gets its own copy of the request's dynamic properties, so the sockets
     * stored in it do not leak into args shared between sockets.
     */
    private void prepare(SocketContext raised, HashMap<String, Object> dynamicProperties, Object state)
    {
        raised.setDynamicProperties(new HashMap<String, Object>(dynamicProperties));
        raised.setDynamicValue(VirtualSocketAccessor.KEY, this);
        raised.setState(state);
    }

    private void acceptFailure(TcpAcceptArgs args, Exception ex)
    {
        if (args.getFailureAction() != null)
        {
            TcpAcceptFailureArgs failureArgs = new TcpAcceptFailureArgs();
            prepare(failureArgs, args.getDynamicProperties(), args.getState());
            failureArgs.setError(new Exception("Virtual socket accept failed.", ex));
            args.getFailureAction().invoke(failureArgs);
        }
    }

    private void acceptComplete(TcpAcceptArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            TcpAcceptCompleteArgs completeArgs = new TcpAcceptCompleteArgs();
            prepare(completeArgs, args.getDynamicProperties(), args.getState());
            args.getCompleteAction().invoke(completeArgs);
        }
    }

    private void receiveFailure(TcpReceiveArgs args, Exception ex)
    {
        if (args.getFailureAction() != null)
        {
            TcpReceiveFailureArgs failureArgs = new TcpReceiveFailureArgs();
            prepare(failureArgs, args.getDynamicProperties(), args.getState());
            failureArgs.setError(new Exception("Virtual socket receive failed.", ex));
            args.getFailureAction().invoke(failureArgs);
        }
    }

    private void receiveComplete(TcpReceiveArgs args, int count)
    {
        if (args.getCompleteAction() != null)
        {
            TcpReceiveCompleteArgs completeArgs = new TcpReceiveCompleteArgs();
            prepare(completeArgs, args.getDynamicProperties(), args.getState());
            completeArgs.setBytesRead(count);
            args.getCompleteAction().invoke(completeArgs);
        }
    }

    private void sendFailure(TcpSendArgs args, Exception ex)
    {
        if (args.getFailureAction() != null)
        {
            TcpSendFailureArgs failureArgs = new TcpSendFailureArgs();
            prepare(failureArgs, args.getDynamicProperties(), args.getState());
            failureArgs.setBuffer(args.getBuffer());
            failureArgs.setError(new Exception("Virtual socket send failed.", ex));
            args.getFailureAction().invoke(failureArgs);
        }
    }

    private void sendComplete(TcpSendArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            PayloadMessage completeArgs = new PayloadMessage();
            prepare(completeArgs, args.getDynamicProperties(), args.getState());
            completeArgs.setPayload(args.getBuffer());
            args.getCompleteAction().invoke(completeArgs);
        }
    }
}
