package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The chat socket client against a local WebSocket server: the upgrade, a text each way, a ping
 * from the server answered with a pong, and the close reported to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClient3Test {

    private final BlockingQueue<String> serverReceived = new LinkedBlockingQueue<>();
    private final CountDownLatch pongReceived = new CountDownLatch(1);
    private final CountDownLatch started = new CountDownLatch(1);
    private WebSocketServer server;

    private final BlockingQueue<String> clientTexts = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocketClient2.Listener.CloseCode> closeCodes = new LinkedBlockingQueue<>();
    private volatile boolean opened;

    // Held strongly: the client keeps only a weak reference to its listener.
    private final WebSocketClient2.Listener listener = new WebSocketClient2.Listener() {
        public void onOpen() { opened = true; }
        public void onClosed(CloseCode code, String reason) { closeCodes.add(code); }
        public void onText(String message) { clientTexts.add(message); }
        public void onBinary(byte[] data) { }
        public void onPing(byte[] data) { }
        public void onPong(byte[] data) { }
    };

    private void startServer() throws Exception {
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("hello"); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { serverReceived.add(message); }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) { pongReceived.countDown(); }
        };
        server.setReuseAddr(true);
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop(1000);
        }
    }

    /** Runs the main looper (where the client reports) until the condition holds. */
    private static boolean pump(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    @Test(timeout = 30000)
    public void textPingAndClose() throws Exception {
        startServer();
        WebSocketClient3 client = new WebSocketClient3();
        client.connect(new URI("ws://127.0.0.1:" + server.getPort() + "/chat"), listener);

        assertTrue("open and first text", pump(() -> opened && !clientTexts.isEmpty()));
        assertEquals("hello", clientTexts.poll());
        assertTrue(client.isConnected());

        client.sendText("hi");
        assertEquals("hi", serverReceived.poll(5, TimeUnit.SECONDS));

        WebSocket conn = server.getConnections().iterator().next();
        conn.sendPing();
        assertTrue("pong", pump(() -> pongReceived.getCount() == 0));

        conn.close(4000, "bye");
        assertTrue("close reported", pump(() -> !closeCodes.isEmpty()));
        assertEquals(WebSocketClient2.Listener.CloseCode.CONNECTION_LOST, closeCodes.poll());
    }
}
