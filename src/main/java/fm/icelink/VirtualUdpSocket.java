package fm.icelink;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.SocketSendArgs;
import app.core.StateBase;
import app.core.VirtualUdpSocketAccessor;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;

/**
 * A UDP socket on a VirtualAdapter. Datagrams go to the virtual socket bound at the destination,
 * or are dropped when none is, as UDP does. The args it raises have no UdpSocket; they carry this
 * socket for VirtualUdpSocketAccessor instead.
 */
public class VirtualUdpSocket
{
    private static final String Protocol = "udp";

    private ExecutorService _receiveExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService _sendExecutor = Executors.newFixedThreadPool(1);
    private LinkedBlockingQueue<Object[]> _datagrams = new LinkedBlockingQueue<Object[]>();
    private Object _closeLock = new Object();

    private VirtualAdapter _adapter;
    private String _localIPAddress;
    private int _localPort;
    private boolean _bound;
    private boolean _closed;

    public VirtualUdpSocket(VirtualAdapter adapter)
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
     * Returns the number of bytes sent, which is the whole datagram.
     */
    public int send(byte[] data, String ipAddress, int port)
    {
        if (_closed)
        {
            throw new IllegalStateException("Virtual socket is closed.");
        }
        Object target = VirtualAdapter.getSocket(Protocol, TransportAddress.sanitizeIPAddress(ipAddress), port);
        if (target != null)
        {
            ((VirtualUdpSocket) target)._datagrams.offer(new Object[] { data.clone(), _localIPAddress, _localPort });
        }
        return data.length;
    }

    public void sendAsync(final UdpSendArgs args)
    {
        try
        {
            _sendExecutor.submit(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        send(args.getBuffer(), args.getRemoteAddress(), args.getPort());
                        if (args.getSuccessAction() != null)
                        {
                            UdpSendSuccessArgs successArgs = new UdpSendSuccessArgs();
                            prepare(successArgs, args.getDynamicProperties());
                            successArgs.setTag(args.getState());
                            successArgs.setBuffer(args.getBuffer());
                            successArgs.setRemoteAddress(args.getRemoteAddress());
                            successArgs.setPort(args.getPort());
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
     * Waits for the next datagram. Closing the socket ends the wait with a failure; the complete
     * action runs after success or failure.
     */
    public void receiveAsync(final UdpReceiveArgs args)
    {
        try
        {
            _receiveExecutor.submit(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Object[] datagram = _datagrams.take();
                        if (args.getSuccessAction() != null)
                        {
                            UdpReceiveSuccessArgs successArgs = new UdpReceiveSuccessArgs();
                            prepare(successArgs, args.getDynamicProperties());
                            successArgs.setTag(args.getState());
                            successArgs.setData((byte[]) datagram[0]);
                            successArgs.setRemoteAddress((String) datagram[1]);
                            successArgs.setPort((Integer) datagram[2]);
                            args.getSuccessAction().invoke(successArgs);
                        }
                    }
                    catch (Exception ex)
                    {
                        receiveFailure(args, ex);
                    }
                    receiveComplete(args);
                }
            });
        }
        catch (Exception ex)
        {
            receiveFailure(args, ex);
            receiveComplete(args);
        }
    }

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
    }

    /**
     * Each raised args object gets its own copy of the request's dynamic properties, so the socket
     * stored in it does not leak into args shared between sockets.
     */
    private void prepare(StateBase raised, HashMap<String, Object> dynamicProperties)
    {
        raised.setDynamicProperties(new HashMap<String, Object>(dynamicProperties));
        raised.setDynamicValue(VirtualUdpSocketAccessor.KEY, this);
    }

    private void sendFailure(UdpSendArgs args, Exception ex)
    {
        if (args.getFailureAction() != null)
        {
            UdpSendFailureArgs failureArgs = new UdpSendFailureArgs();
            prepare(failureArgs, args.getDynamicProperties());
            failureArgs.setTag(args.getState());
            failureArgs.setBuffer(args.getBuffer());
            failureArgs.setRemoteAddress(args.getRemoteAddress());
            failureArgs.setPort(args.getPort());
            failureArgs.setError(new Exception("Virtual socket send failed.", ex));
            args.getFailureAction().invoke(failureArgs);
        }
    }

    private void sendComplete(UdpSendArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            SocketSendArgs completeArgs = new SocketSendArgs();
            prepare(completeArgs, args.getDynamicProperties());
            completeArgs.setTag(args.getState());
            completeArgs.setPayload(args.getBuffer());
            completeArgs.setAddress(args.getRemoteAddress());
            completeArgs.setPort(args.getPort());
            args.getCompleteAction().invoke(completeArgs);
        }
    }

    private void receiveFailure(UdpReceiveArgs args, Exception ex)
    {
        if (args.getFailureAction() != null)
        {
            UdpReceiveFailureArgs failureArgs = new UdpReceiveFailureArgs();
            prepare(failureArgs, args.getDynamicProperties());
            failureArgs.setTag(args.getState());
            failureArgs.setError(new Exception("Virtual socket receive failed.", ex));
            args.getFailureAction().invoke(failureArgs);
        }
    }

    private void receiveComplete(UdpReceiveArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            UdpReceiveCompleteArgs completeArgs = new UdpReceiveCompleteArgs();
            prepare(completeArgs, args.getDynamicProperties());
            completeArgs.setTag(args.getState());
            args.getCompleteAction().invoke(completeArgs);
        }
    }
}
