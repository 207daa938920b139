package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Bayeux-over-WebSocket transfer against a local WebSocket server: the request's JSON array
 * goes out as a text frame, the server's frame comes back as the response, and the server's close
 * is reported.
 */
public class ChatActivityBaseTest {

    private static final String REQUEST = "[{\"channel\":\"/meta/handshake\",\"id\":\"1\"}]";
    private static final String REPLY = "[{\"channel\":\"/meta/handshake\",\"id\":\"1\",\"successful\":true}]";

    private final BlockingQueue<String> serverReceived = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private WebSocketServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop(1000);
        }
    }

    @Test
    public void requestGoesOutAsFrameAndReplyAndCloseComeBack() throws Exception {
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) {
                serverReceived.add(message);
                conn.send(REPLY);
                conn.close(1000);
            }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
        };
        server.setReuseAddr(true);
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));

        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        final BlockingQueue<DownloadResult> results = new LinkedBlockingQueue<>();
        ChatActivityBase transfer = new ChatActivityBase("http://127.0.0.1:" + server.getPort() + "/websync.ashx");
        transfer.setTimeout(5000);
        transfer.setOnOpen(new SingleAction<ErrorArgs>() {
            public void invoke(ErrorArgs e) { opened.countDown(); }
        });
        transfer.setOnMessage(new SingleAction<HandlerHolder>() {
            public void invoke(HandlerHolder e) { closed.countDown(); }
        });
        transfer.connect(new HashMap<String, String>());
        assertTrue(opened.await(5, TimeUnit.SECONDS));

        ConnectionHandler request = new ConnectionHandler();
        request.setUrl(transfer.getUrl());
        request.setPlainBody(REQUEST);
        request.setTimeout(5000);
        transfer.connectAsync(request, new SingleAction<DownloadResult>() {
            public void invoke(DownloadResult r) { results.add(r); }
        });

        assertEquals(REQUEST, serverReceived.poll(5, TimeUnit.SECONDS));
        DownloadResult result = results.poll(5, TimeUnit.SECONDS);
        assertSame(request, result.getRequest());
        assertNull(result.getError());
        assertEquals(REPLY, result.getKey());
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        transfer.close();
    }
}
