package fm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.AcceptedSocketArgs;
import app.core.SocketConnectFailedArgs;
import app.core.SocketConnectedArgs;
import app.core.TcpAcceptComplete;
import app.core.TcpAcceptFailureArgsImpl;
import app.core.TcpAcceptTask;
import app.core.TcpConnectSetup;
import app.core.TcpReceiveFailureDetails;
import app.core.TcpReceiveSuccessDetails;
import app.core.TcpSendFailureDetails;
import app.core.TcpSendSetup;
import app.core.TcpSendSuccessDetails;

/**
 * Wraps one TCP socket: a listening ServerSocket when created as a server, else a stream Socket.
 * Accepts and receives run on one single-thread executor, connects and sends on another, so at
 * most one of each kind runs at a time, in submission order.
 */
public class TcpSocket
{
    // Fields

    private ExecutorService receiveExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService sendExecutor = Executors.newFixedThreadPool(1);

    private Object closeLock = new Object();
    private Object sendLock = new Object();

    private ServerSocket serverSocket;
    private Socket socket;
    private byte[] buffer = new byte[65535];

    private boolean ipv6;
    private boolean noDelay;
    private boolean closed;

    /**
     * These static hooks let TcpAcceptTask fire the callbacks from the executor thread.
     */
    public static void completeAccept(TcpSocket socket, TcpAcceptArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            args.getCompleteAction().invoke(new TcpAcceptComplete(socket, args, socket));
        }
    }

    public static void failAccept(TcpSocket socket, TcpAcceptArgs args, Exception exception)
    {
        if (args.getFailureAction() != null)
        {
            args.getFailureAction().invoke(new TcpAcceptFailureArgsImpl(socket, args, socket, exception));
        }
    }

    public static void succeedAccept(TcpSocket socket, TcpAcceptArgs args, TcpSocket acceptSocket)
    {
        if (args.getSuccessAction() != null)
        {
            args.getSuccessAction().invoke(new AcceptedSocketArgs(socket, args, socket, acceptSocket));
        }
    }

    // Constructors

    /**
     * A server socket listens once bound and hands out connections through acceptAsync; any other
     * socket is bound (optionally) and then connected.
     */
    public TcpSocket(boolean server, boolean ipv6, boolean noDelay) throws IOException
    {
        this.ipv6 = ipv6;
        this.noDelay = noDelay;
        if (server)
        {
            serverSocket = new ServerSocket();
        }
        else
        {
            socket = new Socket();
            socket.setTcpNoDelay(noDelay);
        }
    }

    private TcpSocket(Socket connected, boolean ipv6, boolean noDelay) throws IOException
    {
        this.ipv6 = ipv6;
        this.noDelay = noDelay;
        socket = connected;
        socket.setTcpNoDelay(noDelay);
    }

    // Properties

    public boolean isClosed()
    {
        synchronized (closeLock)
        {
            return closed;
        }
    }

    public String getLocalAddress()
    {
        InetAddress address = (serverSocket != null) ? serverSocket.getInetAddress() : socket.getLocalAddress();
        return (address == null) ? null : address.getHostAddress();
    }

    public int getLocalPort()
    {
        return (serverSocket != null) ? serverSocket.getLocalPort() : socket.getLocalPort();
    }

    /**
     * Null and 0 until connected; a server socket has no remote end.
     */
    public String getRemoteIPAddress()
    {
        InetAddress address = (socket == null) ? null : socket.getInetAddress();
        return (address == null) ? null : address.getHostAddress();
    }

    public int getRemotePort()
    {
        return (socket == null) ? 0 : socket.getPort();
    }

    // Methods

    public void bind(String ipAddress, int port, BooleanHolder inUse) throws IOException
    {
        try
        {
            InetSocketAddress address = new InetSocketAddress(getAddress(ipAddress), port);
            if (serverSocket != null)
            {
                serverSocket.bind(address);
            }
            else
            {
                socket.bind(address);
            }
            inUse.setValue(false);
        }
        catch (BindException be)
        {
            // As in UdpSocket, only an "in use" bind error is reported through inUse.
            if (be.getMessage() != null && be.getMessage().contains("in use"))
            {
                inUse.setValue(true);
            }
            else
            {
                throw be;
            }
        }
    }

    /**
     * Blocks until a connection arrives on this listening socket. TcpAcceptTask calls it.
     */
    public TcpSocket accept() throws IOException
    {
        return new TcpSocket(serverSocket.accept(), ipv6, noDelay);
    }

    public void acceptAsync(TcpAcceptArgs args)
    {
        try
        {
            receiveExecutor.submit(new TcpAcceptTask(this, args));
        }
        catch (Exception e)
        {
            failAccept(this, args, new Exception("Socket accept failed.", e));
            completeAccept(this, args);
        }
    }

    /**
     * Connects this socket to the remote end. A listening socket stays listening and connects a
     * new socket from its own IP address instead; the success args carry the connected socket.
     */
    public void connectAsync(final TcpConnectArgs args)
    {
        final TcpSocket self = this;
        try
        {
            sendExecutor.submit(new Runnable()
            {
                public void run()
                {
                    TcpSocket connected = self;
                    try
                    {
                        if (serverSocket != null)
                        {
                            Socket outgoing = new Socket();
                            outgoing.bind(new InetSocketAddress(serverSocket.getInetAddress(), 0));
                            connected = new TcpSocket(outgoing, ipv6, noDelay);
                        }
                        InetSocketAddress remote = new InetSocketAddress(getAddress(args.getIPAddress()), args.getPort());
                        connected.socket.connect(remote, Math.max(args.getTimeoutMs(), 0));
                        if (args.getSuccessAction() != null)
                        {
                            args.getSuccessAction().invoke(new SocketConnectedArgs(self, args, connected));
                        }
                    }
                    catch (Exception e)
                    {
                        if (connected != self)
                        {
                            connected.close();
                        }
                        notifyConnectFailed(args, e);
                    }
                    notifyConnectDone(args);
                }
            });
        }
        catch (Exception e)
        {
            notifyConnectFailed(args, e);
            notifyConnectDone(args);
        }
    }

    /**
     * Reads what is available, up to 64 KiB, into one success callback. The end of the stream
     * closes the socket and is reported as a failure, so receive loops stop.
     */
    public void receiveAsync(final TcpReceiveArgs args)
    {
        try
        {
            receiveExecutor.submit(new Runnable()
            {
                public void run()
                {
                    int count = 0;
                    try
                    {
                        socket.setSoTimeout(args.hasTimeout() ? args.getTimeoutMs() : 0);
                        count = socket.getInputStream().read(buffer);
                        if (count < 0)
                        {
                            close();
                            throw new IOException("Connection closed by remote end.");
                        }
                        byte[] data = new byte[count];
                        System.arraycopy(buffer, 0, data, 0, count);
                        if (args.getSuccessAction() != null)
                        {
                            args.getSuccessAction().invoke(new TcpReceiveSuccessDetails(TcpSocket.this, args, TcpSocket.this, data));
                        }
                    }
                    catch (Exception e)
                    {
                        count = 0;
                        notifyReceiveFailed(args, e);
                    }
                    notifyReceiveDone(args, count);
                }
            });
        }
        catch (Exception e)
        {
            notifyReceiveFailed(args, e);
            notifyReceiveDone(args, 0);
        }
    }

    public void sendAsync(final TcpSendArgs args)
    {
        try
        {
            sendExecutor.submit(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        send(args.getBuffer());
                        if (args.getSuccessAction() != null)
                        {
                            args.getSuccessAction().invoke(new TcpSendSetup(TcpSocket.this, args, TcpSocket.this));
                        }
                    }
                    catch (Exception e)
                    {
                        notifySendFailed(args, e);
                    }
                    notifySendDone(args);
                }
            });
        }
        catch (Exception e)
        {
            notifySendFailed(args, e);
            notifySendDone(args);
        }
    }

    /**
     * Blocking send of the whole buffer; returns its length. Any throwable, including a checked
     * IOException, is rethrown unchanged without being declared.
     */
    public int send(byte[] data)
    {
        try
        {
            synchronized (sendLock)
            {
                OutputStream stream = socket.getOutputStream();
                stream.write(data);
                stream.flush();
            }
            return data.length;
        }
        catch (Throwable t)
        {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Only the first call proceeds; shutdownNow interrupts running tasks before the socket closes,
     * and closing it ends any blocking accept or read.
     */
    public void close()
    {
        synchronized (closeLock)
        {
            if (closed)
            {
                return;
            }

            closed = true;
        }

        receiveExecutor.shutdownNow();
        sendExecutor.shutdownNow();

        try
        {
            if (serverSocket != null)
            {
                serverSocket.close();
            }
            else
            {
                socket.close();
            }
        }
        catch (IOException e) {}
    }

    private InetAddress getAddress(String ipAddress) throws UnknownHostException
    {
        // Both branches call the static InetAddress.getByName, so the family follows the string.
        return ipv6 ? Inet6Address.getByName(ipAddress) : Inet4Address.getByName(ipAddress);
    }

    /**
     * Each notifier does nothing when its action is null.
     */
    private void notifyConnectFailed(TcpConnectArgs args, Exception exception)
    {
        if (args.getFailureAction() != null)
        {
            Exception error = new Exception(String.format("Socket connect to %s:%d failed.", args.getIPAddress(), args.getPort()), exception);
            args.getFailureAction().invoke(new SocketConnectFailedArgs(this, args, this, error, exception instanceof SocketTimeoutException));
        }
    }

    private void notifyConnectDone(TcpConnectArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            args.getCompleteAction().invoke(new TcpConnectSetup(this, args, this));
        }
    }

    private void notifyReceiveFailed(TcpReceiveArgs args, Exception exception)
    {
        if (args.getFailureAction() != null)
        {
            Exception error = new Exception(String.format("Socket (%s:%d) receive failed.", getLocalAddress(), getLocalPort()), exception);
            args.getFailureAction().invoke(new TcpReceiveFailureDetails(this, args, this, exception instanceof SocketTimeoutException, error));
        }
    }

    private void notifyReceiveDone(TcpReceiveArgs args, int bytesRead)
    {
        if (args.getCompleteAction() != null)
        {
            TcpReceiveCompleteArgs completeArgs = new TcpReceiveCompleteArgs();
            completeArgs.setDynamicProperties(args.getDynamicProperties());
            completeArgs.setSocket(this);
            completeArgs.setState(args.getState());
            completeArgs.setBytesRead(bytesRead);
            args.getCompleteAction().invoke(completeArgs);
        }
    }

    private void notifySendFailed(TcpSendArgs args, Exception exception)
    {
        if (args.getFailureAction() != null)
        {
            Exception error = new Exception(String.format("Socket (%s:%d) send failed.", getLocalAddress(), getLocalPort()), exception);
            args.getFailureAction().invoke(new TcpSendFailureDetails(this, args, this, exception instanceof SocketTimeoutException, error));
        }
    }

    private void notifySendDone(TcpSendArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            args.getCompleteAction().invoke(new TcpSendSuccessDetails(this, args, this));
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
