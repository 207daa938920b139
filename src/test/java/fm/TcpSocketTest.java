package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TcpSocketTest {

    @Test
    public void acceptConnectSendAndReceiveOnLoopback() throws Exception {
        TcpSocket server = new TcpSocket(true, false, false);
        TcpSocket client = new TcpSocket(false, false, true);
        final AtomicReference<TcpAcceptSuccessArgs> accepted = new AtomicReference<TcpAcceptSuccessArgs>();
        try {
            BooleanHolder inUse = new BooleanHolder(true);
            server.bind("127.0.0.1", 0, inUse);
            assertFalse(inUse.getValue());

            final CountDownLatch acceptDone = new CountDownLatch(2);
            TcpAcceptArgs acceptArgs = new TcpAcceptArgs(null);
            acceptArgs.setSuccessAction(new SingleAction<TcpAcceptSuccessArgs>() {
                public void invoke(TcpAcceptSuccessArgs e) { accepted.set(e); acceptDone.countDown(); }
            });
            acceptArgs.setCompleteAction(new SingleAction<TcpAcceptCompleteArgs>() {
                public void invoke(TcpAcceptCompleteArgs e) { acceptDone.countDown(); }
            });
            server.acceptAsync(acceptArgs);

            final AtomicReference<TcpConnectSuccessArgs> connected = new AtomicReference<TcpConnectSuccessArgs>();
            final CountDownLatch connectDone = new CountDownLatch(1);
            TcpConnectArgs connectArgs = new TcpConnectArgs("127.0.0.1", server.getLocalPort(), "connect");
            connectArgs.setTimeoutMs(5000);
            connectArgs.setSuccessAction(new SingleAction<TcpConnectSuccessArgs>() {
                public void invoke(TcpConnectSuccessArgs e) { connected.set(e); connectDone.countDown(); }
            });
            client.connectAsync(connectArgs);

            assertTrue(connectDone.await(5, TimeUnit.SECONDS));
            assertTrue(acceptDone.await(5, TimeUnit.SECONDS));
            assertEquals(client, connected.get().getSocket());
            assertEquals("connect", connected.get().getState());
            assertEquals(server, accepted.get().getSocket());
            TcpSocket peer = accepted.get().getAcceptSocket();
            assertEquals("127.0.0.1", peer.getRemoteIPAddress());
            assertEquals(client.getLocalPort(), peer.getRemotePort());

            final AtomicReference<byte[]> data = new AtomicReference<byte[]>();
            final CountDownLatch receiveDone = new CountDownLatch(2);
            TcpReceiveArgs receiveArgs = new TcpReceiveArgs(null, 5000);
            receiveArgs.setSuccessAction(new SingleAction<TcpReceiveSuccessArgs>() {
                public void invoke(TcpReceiveSuccessArgs e) { data.set(e.getData()); }
            });
            receiveArgs.setCompleteAction(new SingleAction<TcpReceiveCompleteArgs>() {
                public void invoke(TcpReceiveCompleteArgs e) { receiveDone.countDown(); }
            });
            peer.receiveAsync(receiveArgs);

            TcpSendArgs sendArgs = new TcpSendArgs(new byte[] { 9, 8, 7 }, null);
            sendArgs.setSuccessAction(new SingleAction<TcpSendSuccessArgs>() {
                public void invoke(TcpSendSuccessArgs e) { receiveDone.countDown(); }
            });
            client.sendAsync(sendArgs);

            assertTrue(receiveDone.await(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] { 9, 8, 7 }, data.get());
        } finally {
            if (accepted.get() != null) {
                accepted.get().getAcceptSocket().close();
            }
            client.close();
            server.close();
        }
    }

    @Test
    public void connectToClosedPortReportsFailureThenComplete() throws Exception {
        TcpSocket listener = new TcpSocket(true, false, false);
        listener.bind("127.0.0.1", 0, new BooleanHolder(false));
        int port = listener.getLocalPort();
        listener.close();

        TcpSocket client = new TcpSocket(false, false, false);
        try {
            final AtomicReference<TcpConnectFailureArgs> failure = new AtomicReference<TcpConnectFailureArgs>();
            final CountDownLatch done = new CountDownLatch(1);
            TcpConnectArgs args = new TcpConnectArgs("127.0.0.1", port, "state");
            args.setTimeoutMs(5000);
            args.setSuccessAction(new SingleAction<TcpConnectSuccessArgs>() {
                public void invoke(TcpConnectSuccessArgs e) { done.countDown(); }
            });
            args.setFailureAction(new SingleAction<TcpConnectFailureArgs>() {
                public void invoke(TcpConnectFailureArgs e) { failure.set(e); }
            });
            args.setCompleteAction(new SingleAction<app.core.SocketCounter>() {
                public void invoke(app.core.SocketCounter e) { done.countDown(); }
            });
            client.connectAsync(args);

            assertTrue(done.await(5, TimeUnit.SECONDS));
            TcpConnectFailureArgs e = failure.get();
            assertNotNull(e);
            assertNotNull(e.getError());
            assertFalse(e.isTimedOut());
            assertEquals("state", e.getState());
            assertEquals(client, e.getSocket());
        } finally {
            client.close();
        }
    }
}
