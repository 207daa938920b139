package fm.icelink;

import java.util.HashMap;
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
public class VirtualUdpSocket extends BaseVirtualSocket
{
    private static final String Protocol = "udp";

    private LinkedBlockingQueue<Object[]> _datagrams = new LinkedBlockingQueue<Object[]>();

    public VirtualUdpSocket(VirtualAdapter adapter)
    {
        super(Protocol, adapter);
    }

    /**
     * Returns the number of bytes sent, which is the whole datagram.
     */
    public int send(byte[] data, String ipAddress, int port)
    {
        if (getIsClosed())
        {
            throw new IllegalStateException("Virtual socket is closed.");
        }
        Object target = VirtualAdapter.getSocket(Protocol, TransportAddress.sanitizeIPAddress(ipAddress), port);
        if (target != null)
        {
            ((VirtualUdpSocket) target)._datagrams.offer(new Object[] { data.clone(), getLocalIPAddress(), getLocalPort() });
        }
        return data.length;
    }

    public void sendAsync(final UdpSendArgs args)
    {
        runOnSendExecutor(new AsyncOperation()
        {
            public void perform() throws Exception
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
     * Waits for the next datagram. Closing the socket ends the wait with a failure; the complete
     * action runs after success or failure.
     */
    public void receiveAsync(final UdpReceiveArgs args)
    {
        runOnReceiveExecutor(new AsyncOperation()
        {
            public void perform() throws Exception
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

            public void fail(Exception ex)
            {
                receiveFailure(args, ex);
            }

            public void complete()
            {
                receiveComplete(args);
            }
        });
    }

    private void prepare(StateBase raised, HashMap<String, Object> dynamicProperties)
    {
        copyDynamicProperties(raised, dynamicProperties, VirtualUdpSocketAccessor.KEY);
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
