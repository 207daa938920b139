package com.telsavik.telsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.core.HostSetting;
import app.core.LocalHttpListener;

/**
 * The chat service against a local WebSocket server at the host setting: the main screen starts
 * and binds it when the network comes back, its texts (and a room's) reach the server, it pings
 * every minute, and it connects again a minute after the server drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final AtomicInteger opens = new AtomicInteger();
    private final AtomicInteger pings = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile WebSocket connection;
    private WebSocketServer server;
    private ServiceController<MainService> service;
    private LocalHttpListener backend;
    private Application app;

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HostSetting.PROPERTY);
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop(1000);
        }
        if (backend != null) {
            backend.close();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Starts the main screen with the host setting at a local listener, sends the connectivity
     * broadcast and answers the room-sync post with a text that isn't the confirmation, so the
     * screen (re)starts the chat service; the service, created as the system does on that start,
     * connects to the local WebSocket server and is bound.
     */
    private MainActivity startThroughConnectivity() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { connection = conn; opens.incrementAndGet(); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { received.add(message); }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) { pings.incrementAndGet(); super.onWebsocketPing(conn, f); }
        };
        server.setReuseAddr(true);
        server.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        backend = new LocalHttpListener("later");
        System.setProperty(HostSetting.PROPERTY, backend.host());

        service = Robolectric.buildService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(new Intent(app, MainService.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        LocalHttpListener.Request post;
        do {
            post = backend.next(10);
        } while (post != null && !post.path.equals("/roomsync"));
        assertNotNull(post);
        assertEquals("uid=" + MainActivity.userId, post.body);
        // The post and the chat socket are two local servers here: once the post is in, the
        // setting points at the socket's.
        System.setProperty(HostSetting.PROPERTY, "127.0.0.1:" + server.getPort());
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.create();
        await(() -> opens.get() == 1 && main.isServiceBound() && service.get().authenticated);
        return main;
    }

    @Test
    public void startsWhenTheNetworkComesBackSendsKeepsAliveAndReconnects() throws Exception {
        MainActivity main = startThroughConnectivity();
        main.sendMessageToService(1, "hello server");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello server", received.poll(10, TimeUnit.SECONDS));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> pings.get() >= 1);

        connection.close();
        await(() -> !service.get().authenticated);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> opens.get() == 2);
    }

    /** A room's texts show as the room's rows, each with its text, and reach the chat server; a blank one is refused. */
    @Test
    public void roomTextsShowAsRowsAndReachTheServer() throws Exception {
        startThroughConnectivity();
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent(app, ChatRoomActivity.class).putExtra(ChatRoomActivity.EXTRA_ROOM, 2)).setup().get();
        Button send = (Button) ((ViewGroup) room.messageInput.getParent()).getChildAt(1);
        assertEquals(room.getString(R.string.btn_send), send.getText().toString());
        for (String text : new String[]{"first", "second", "   "}) {
            room.messageInput.setText(text);
            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("   ", room.messageInput.getText().toString());
        assertEquals(2, room.messageAdapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = room.messageAdapter.getView(i, null, room.messageList);
            assertEquals(View.VISIBLE, row.findViewById(R.id.text_layout).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.image_layout).getVisibility());
            assertEquals(i == 0 ? "first" : "second", ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString());
        }
        assertNotNull(received.poll(10, TimeUnit.SECONDS));
        assertNotNull(received.poll(10, TimeUnit.SECONDS));
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }
}
