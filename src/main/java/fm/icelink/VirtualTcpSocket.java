package fm.icelink;

import java.util.HashMap;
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
public class VirtualTcpSocket extends BaseVirtualSocket
{
    private static final String Protocol = "tcp";

    private LinkedBlockingQueue<VirtualTcpSocket> _pending = new LinkedBlockingQueue<VirtualTcpSocket>();
    private LinkedBlockingQueue<byte[]> _inbound = new LinkedBlockingQueue<byte[]>();

    private VirtualTcpSocket _peer;

    public VirtualTcpSocket(VirtualAdapter adapter)
    {
        super(Protocol, adapter);
    }

    /**
     * Null and 0 unless connected.
     */
    public String getRemoteIPAddress()
    {
        return (_peer == null) ? null : _peer.getLocalIPAddress();
    }

    public int getRemotePort()
    {
        return (_peer == null) ? 0 : _peer.getLocalPort();
    }

    /**
     * Waits for the next queued connection. Closing the socket ends the wait with a failure; the
     * complete action runs after success or failure.
     */
    public void acceptAsync(final TcpAcceptArgs args)
    {
        runOnReceiveExecutor(new AsyncOperation()
        {
            public void perform() throws Exception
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

            public void fail(Exception ex)
            {
                acceptFailure(args, ex);
            }

            public void complete()
            {
                acceptComplete(args);
            }
        });
    }

    /**
     * Waits for the next chunk from the peer. Closing either end ends the wait with a failure; the
     * complete action runs after success or failure.
     */
    public void receiveAsync(final TcpReceiveArgs args)
    {
        runOnReceiveExecutor(new AsyncOperation()
        {
            private int _count = 0;

            public void perform() throws Exception
            {
                byte[] data = _inbound.take();
                if (data.length == 0)
                {
                    // An empty chunk marks the peer's close.
                    close();
                    throw new Exception("Connection closed by remote end.");
                }
                _count = data.length;
                if (args.getSuccessAction() != null)
                {
                    TcpReceiveSuccessArgs successArgs = new TcpReceiveSuccessArgs();
                    prepare(successArgs, args.getDynamicProperties(), args.getState());
                    successArgs.setData(data);
                    successArgs.setCount(_count);
                    args.getSuccessAction().invoke(successArgs);
                }
            }

            public void fail(Exception ex)
            {
                _count = 0;
                receiveFailure(args, ex);
            }

            public void complete()
            {
                receiveComplete(args, _count);
            }
        });
    }

    /**
     * Hands a copy of data to the peer and returns its length; throws when closed or unconnected.
     */
    public int send(byte[] data)
    {
        VirtualTcpSocket peer = _peer;
        if (getIsClosed() || peer == null || peer.getIsClosed())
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
        runOnSendExecutor(new AsyncOperation()
        {
            public void perform() throws Exception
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

            public void fail(Exception ex)
            {
                sendFailure(args, ex);
            }

            public void complete()
            {
                sendComplete(args);
            }
        });
    }

    /**
     * Closing a connected socket tells the peer, whose next receive then fails and closes it.
     */
    @Override
    protected void onClosed()
    {
        if (_peer != null)
        {
            _peer._inbound.offer(new byte[0]);
        }
    }

    private void prepare(SocketContext raised, HashMap<String, Object> dynamicProperties, Object state)
    {
        copyDynamicProperties(raised, dynamicProperties, VirtualSocketAccessor.KEY);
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
