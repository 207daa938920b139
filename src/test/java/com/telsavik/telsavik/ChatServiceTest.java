package com.telsavik.telsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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

/**
 * The chat service against a local WebSocket server at the host setting: it connects, the main
 * screen binds it and its texts reach the server, it pings every minute, and it connects again a
 * minute after the server drops it.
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

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HostSetting.PROPERTY);
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop(1000);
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

    @Test
    public void connectsSendsKeepsAliveAndReconnects() throws Exception {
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
        System.setProperty(HostSetting.PROPERTY, "127.0.0.1:" + server.getPort());

        // The main screen starts and binds the service the way it restarts it.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MainService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(new Intent(app, MainService.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.restartService();
        await(() -> opens.get() == 1 && main.isServiceBound() && service.get().authenticated);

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
}
