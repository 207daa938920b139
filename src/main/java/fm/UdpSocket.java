/*
 * Wraps one UDP DatagramSocket, created unbound for IPv4 or IPv6, and runs receives and sends as
 * tasks on two single-thread executors. Outcomes are reported through the success, failure and
 * complete actions that each args object carries. Incoming datagrams are read by a daemon reader
 * thread, which takePacket starts lazily; the reader copies each datagram into a queue guarded by
 * the queue's own monitor, and takePacket blocks on that monitor and rethrows a read error once.
 * The public static helpers give the task classes built here access to the socket, buffer, queue
 * and notifications. close shuts down both executors, closes the socket and runs any still-queued
 * tasks on the caller's thread.
 */
package fm;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.ReceiveCompleteTask;
import app.core.ReceiveFailureTask;
import app.core.ReceiveSuccessTask;
import app.core.SendCompleteTask;
import app.core.SendFailureTask;
import app.core.SendResultArgs;
import app.core.SocketSendTask;
import app.core.UdpReceiveTask;

public class UdpSocket
{
    // Fields

    private ExecutorService receiveExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService sendExecutor = Executors.newFixedThreadPool(1);

    /**
     * Guards only the test and set of closed in close.
     */
    private Object closeLock = new Object();

    /**
     * Created unbound in the constructor and bound later by bind; stays null if creation failed.
     */
    private DatagramSocket socket;
    /**
     * 65535 bytes, reused by the reader thread for every receive and exposed through getBuffer.
     */
    private byte[] buffer;

    private int timeout;
    private boolean closed;

    // Datagrams read from the socket and waiting to be handled, oldest first. Past
    // maxQueuedPackets (unbounded when 0 or less) the oldest is dropped and counted.
    private final LinkedList<DatagramPacket> queue = new LinkedList<DatagramPacket>();
    /**
     * Read by the reader thread under the queue lock each time it enqueues, so a new limit applies
     * from the next datagram.
     */
    private int maxQueuedPackets = -1;
    /**
     * Incremented by the reader and read and reset by notifyReceiveSucceeded, both under the queue
     * lock.
     */
    private int discardedPacketCount;
    /**
     * Set by a failed read and cleared when nextPacket throws it; while it is set, no new reader
     * is started.
     */
    private Exception readError;
    /**
     * Non-null while a reader thread runs; the reader clears it itself on error, so a later
     * nextPacket starts a fresh one.
     */
    private Thread reader;

    /**
     * The static helpers give outside code, such as the UdpReceiveTask and SocketSendTask built
     * with this instance, access to private state and to the notify methods that run the args'
     * callbacks.
     */
    public static void completeReceive(UdpSocket socket, UdpReceiveArgs args)
    {
        socket.notifyReceiveDone(args);
    }

    public static void failReceive(UdpSocket socket, UdpReceiveArgs args, Exception exception)
    {
        socket.notifyReceiveFailed(args, exception);
    }

    public static void succeedReceive(UdpSocket socket, UdpReceiveArgs args, byte[] data,
        String sourceAddress, int sourcePort)
    {
        socket.notifyReceiveSucceeded(args, data, sourceAddress, sourcePort);
    }

    public static void completeSend(UdpSocket socket, UdpSendArgs args)
    {
        socket.notifySendDone(args);
    }

    public static void failSend(UdpSocket socket, UdpSendArgs args, Exception exception)
    {
        socket.notifySendFailed(args, exception);
    }

    public static byte[] getBuffer(UdpSocket socket)
    {
        return socket.buffer;
    }

    public static DatagramSocket getSocket(UdpSocket socket)
    {
        return socket.socket;
    }

    /**
     * Waits for the next queued datagram. The first call starts the reader thread, and so does the
     * first call after a read error, which the call before it threw.
     */
    public static DatagramPacket takePacket(UdpSocket socket) throws Exception
    {
        return socket.nextPacket();
    }

    public static void succeedSend(UdpSocket socket, UdpSendArgs args)
    {
        socket.notifySendSucceeded(args);
    }

    // Constructors

    public UdpSocket(boolean ipv6)
    {
        _ipv6 = ipv6;

        try
        {
            // Passing null creates an unbound socket, so options can be set before bind chooses
            // the address.
            socket = new DatagramSocket(null);
        }
        catch (Exception e)
        {
            // On failure the buffer is still allocated and socket is left null.
            buffer = new byte[65535];
            return;
        }

        try
        {
            // Tries a 64 KiB receive buffer, then 32 KiB, then 16 KiB; if all three throw, the
            // system default stays. The size is only a hint to the platform.
            socket.setReceiveBufferSize(65536);
        }
        catch (Exception e)
        {
            try
            {
                socket.setReceiveBufferSize(32768);
            }
            catch (Exception e2)
            {
                try
                {
                    socket.setReceiveBufferSize(16384);
                }
                catch (Exception e3) {}
            }
        }

        buffer = new byte[65535];
    }

    // Properties

    private boolean _ipv6;
    public boolean isIpv6()
    {
        return _ipv6;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public String getLocalAddress()
    {
        InetAddress localAddress = socket.getLocalAddress();
        // A null address from the socket is passed through as null rather than formatted.
        return localAddress == null ? null : localAddress.getHostAddress();
    }

    public int getLocalPort()
    {
        // As with DatagramSocket, this is -1 once closed and 0 while unbound.
        return socket.getLocalPort();
    }

    public void setTimeout(int value)
    {
        timeout = value;
    }

    public void setMaxQueuedPackets(int value)
    {
        maxQueuedPackets = value;
    }

    // Methods

    public void bind(String ipAddress, int port, BooleanHolder inUse) throws SocketException, UnknownHostException
    {
        try
        {
            InetAddress address = isIpv6() ? Inet6Address.getByName(ipAddress) : Inet4Address.getByName(ipAddress);
            // Port 0 lets the system pick a free port, which getLocalPort reports afterwards.
            socket.bind(new InetSocketAddress(address, port));
            inUse.setValue(false);
        }
        catch (BindException be)
        {
            // Only a BindException whose message mentions "in use" is reported through inUse, and
            // the method then returns normally with the holder set to true; other bind errors and
            // address lookup errors propagate and leave the holder untouched.
            if (be.getMessage().contains("in use"))
            {
                inUse.setValue(true);
            }
            else
            {
                throw be;
            }
        }
    }

    public boolean receive(UdpReceiveArgs args, Holder<UdpReceiveSuccessArgs> callback,
        Holder<UdpReceiveFailureArgs> onFailed, Holder<UdpReceiveCompleteArgs> onFinished)
    {
        try
        {
            // The task runs later on the receive thread; this call does not wait for it.
            receiveExecutor.submit(new UdpReceiveTask(this, args));
        }
        catch (Exception e)
        {
            // Submission is rejected once close has shut the executor down; the failure and
            // complete actions then run on the caller's thread before this returns.
            notifyReceiveFailed(args, new Exception(String.format("Socket (%s:%d) receive failed.",
                    getLocalAddress(), getLocalPort()), e));
            notifyReceiveDone(args);
        }

        // Always false; the outcome is reported through the args' actions, not through the return
        // value.
        return false;
    }

    public void send(UdpSendArgs args)
    {
        try
        {
            // Queued on the send thread; the caller does not wait for the datagram to leave.
            sendExecutor.submit(new SocketSendTask(this, args));
        }
        catch (Exception e)
        {
            // On rejected submission the failure action runs first, then notifySendSucceeded,
            // which invokes the complete action.
            notifySendFailed(args, new Exception(String.format("Socket (%s:%d) send failed.", getLocalAddress(),
                    getLocalPort()), e));
            notifySendSucceeded(args);
        }
    }

    public int sendDatagram(byte[] data, String ipAddress, int port) throws UnknownHostException
    {
        try
        {
            InetAddress address = isIpv6() ? Inet6Address.getByName(ipAddress) : Inet4Address.getByName(ipAddress);
            // The whole array goes out as one datagram, so the returned count is always
            // data.length.
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(address, port)));

            return data.length;
        }
        catch (Throwable t)
        {
            // rethrowUnchecked lets a checked IOException from send escape even though only
            // UnknownHostException is declared; the throw keyword here only satisfies the
            // compiler, since the call never returns normally.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Only the first call proceeds. The flag is tested and set under closeLock, so concurrent
     * callers cannot both shut down. shutdownNow interrupts running tasks before the socket
     * closes; queued ones run after it.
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

        // Queued receives are collected before queued sends, so they run first in the loop below.
        LinkedList<Runnable> queued = new LinkedList<Runnable>(receiveExecutor.shutdownNow());
        queued.addAll(sendExecutor.shutdownNow());

        // Closing the socket also makes a reader blocked in receive throw, and read records that
        // exception as readError.
        socket.close();

        // Receives and sends still queued run now, so they fail on the closed socket.
        for (Runnable task : queued)
        {
            task.run();
        }
    }

    private DatagramPacket nextPacket() throws Exception
    {
        // This one monitor guards the queue, reader, readError and discardedPacketCount, and is
        // the wait/notify channel shared with the reader.
        synchronized (queue)
        {
            // A pending error blocks a restart until it has been thrown, so the caller sees each
            // read failure once.
            if (reader == null && readError == null)
            {
                reader = new Thread(new Runnable()
                {
                    public void run()
                    {
                        read();
                    }
                });
                // Daemon, so a reader blocked in receive does not keep the JVM alive.
                reader.setDaemon(true);
                reader.start();
            }

            // Queued datagrams are returned before a pending error is thrown, because the error is
            // checked only once the queue is empty.
            while (queue.isEmpty())
            {
                if (readError != null)
                {
                    Exception error = readError;
                    readError = null;
                    throw error;
                }
                // wait releases the monitor so the reader can enqueue; notifyAll in read wakes
                // this loop to check again.
                queue.wait();
            }

            return queue.removeFirst();
        }
    }

    private void read()
    {
        while (true)
        {
            // A fresh packet each time resets the length to the full buffer, which receive then
            // shrinks to the datagram's size.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);
            }
            catch (Exception e)
            {
                synchronized (queue)
                {
                    // Clearing reader under the lock lets the nextPacket call that consumes this
                    // error be followed by one that starts a new thread; notifyAll wakes a waiting
                    // taker so it can throw the error.
                    readError = e;
                    reader = null;
                    queue.notifyAll();
                }
                return;
            }

            // Copies only the received bytes, since the buffer is reused for the next read.
            byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
            synchronized (queue)
            {
                // The copy keeps the sender's socket address, so the taker can report the source.
                queue.addLast(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                // With a limit of 2, queue A, B plus a new C gives size 3, so A is removed and the
                // count rises to 1.
                if (maxQueuedPackets > 0 && queue.size() > maxQueuedPackets)
                {
                    queue.removeFirst();
                    discardedPacketCount++;
                }
                queue.notifyAll();
            }
        }
    }

    private void notifySendDone(UdpSendArgs args)
    {
        // Runs the success action with a SendResultArgs; nothing happens when no action is set,
        // and the same holds for each notify method below.
        if (args.getSuccessAction() != null)
        {
            args.getSuccessAction().invoke(new SendResultArgs(this, args, this));
        }
    }

    private void notifySendFailed(UdpSendArgs args, Exception exception)
    {
        if (args.getFailureAction() != null)
        {
            args.getFailureAction().invoke(new SendFailureTask(this, args, this, exception));
        }
    }

    /**
     * Invokes the complete action, not the success action, wrapped in a SendCompleteTask.
     */
    private void notifySendSucceeded(UdpSendArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            args.getCompleteAction().invoke(new SendCompleteTask(this, args, this));
        }
    }

    private void notifyReceiveSucceeded(UdpReceiveArgs args, byte[] data, String sourceAddress, int sourcePort)
    {
        if (args.getSuccessAction() != null)
        {
            ReceiveSuccessTask successArgs = new ReceiveSuccessTask(this, args, this, data, sourceAddress, sourcePort);
            synchronized (queue)
            {
                // The datagrams dropped since the previous one was handed out.
                successArgs.setDiscardedPacketCount(discardedPacketCount);
                // The reset happens only when a success action exists, so without one the count
                // keeps growing across datagrams.
                discardedPacketCount = 0;
            }
            // Invoked outside the lock, so a slow action does not hold up the reader thread.
            args.getSuccessAction().invoke(successArgs);
        }
    }

    private void notifyReceiveFailed(UdpReceiveArgs args, Exception exception)
    {
        if (args.getFailureAction() != null)
        {
            args.getFailureAction().invoke(new ReceiveFailureTask(this, args, this, exception));
        }
    }

    private void notifyReceiveDone(UdpReceiveArgs args)
    {
        if (args.getCompleteAction() != null)
        {
            args.getCompleteAction().invoke(new ReceiveCompleteTask(this, args, this));
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so any throwable passes through unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
