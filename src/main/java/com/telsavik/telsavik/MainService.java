package com.telsavik.telsavik;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.net.URI;

import app.core.HostSetting;
import app.core.LocationUpdateListener;
import app.core.MainServiceListener;
import app.core.PeriodicHandler;
import app.core.ServiceHandler;
import app.core.ServiceLocationListener;
import app.core.WebSocketClient3;

/**
 * The chat service. MainActivity binds it through its Messenger (what 2 carries the activity's
 * Messenger, what 1 a text to send); it keeps a WebSocket to the chat server (URL, which the host
 * setting redirects) open, sends the activity's texts on it, pings it every minute, reconnects when
 * it is down and follows the device's location.
 * What the service hands back to the activity goes in a Bundle under keys that are hidden strings
 * in MainActivity.ServiceMessageHandler's own table; this class holds none of them. A text from the
 * server also comes in a form no file gives (the sender, time and type the handler needs), so texts
 * from the server, the saved-status and location reports and the room users stop at handleRaw,
 * reportSavedStatus, updateLocation and sendRoomUsers.
 */
public class MainService extends Service {

    /** The chat server; the original address is not in the program, so this one is the class's own. */
    static final String URL = "ws://localhost/";

    public WebSocketClient3 socket;
    /** Keep-alive: pings the server every minute while connected. */
    public Handler reconnectHandler;
    /** Reconnect: checks the connection every minute and connects again when it is down. */
    Handler connectHandler;
    public boolean authenticated;
    public Location lastLocation;
    public String provider;

    MainServiceListener listener;
    /** The bound activity's Messenger. */
    Messenger client;
    final Messenger messenger = new Messenger(new ActivityMessageHandler(this));
    LocationUpdateListener networkListener;
    ServiceLocationListener gpsListener;

    @Override
    public void onCreate() {
        super.onCreate();
        socket = new WebSocketClient3();
        reconnectHandler = new PeriodicHandler(this);
        // ServiceHandler connects when the socket is down; the check comes back every minute.
        connectHandler = new ServiceHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sendEmptyMessageDelayed(0, 60000);
            }
        };
        connect(this);
        connectHandler.sendEmptyMessageDelayed(0, 60000);
        requestLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        reconnectHandler.removeMessages(1);
        connectHandler.removeMessages(0);
        // WebSocketClient3.start() sends the close frame.
        socket.start();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(networkListener);
            manager.removeUpdates(gpsListener);
        }
        super.onDestroy();
    }

    private void requestLocation() {
        networkListener = new LocationUpdateListener(this);
        gpsListener = new ServiceLocationListener(this);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, networkListener);
        } catch (Exception e) {
        }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, gpsListener);
        } catch (Exception e) {
        }
    }

    /** Connects to the chat server, at this class's own address unless the host setting points elsewhere. */
    public static void connect(MainService service) {
        try {
            // The client holds its listener weakly, so the service keeps it.
            service.listener = new MainServiceListener(service);
            service.socket.connect(new URI(HostSetting.rewrite(URL)), service.listener);
        } catch (Exception e) {
        }
    }

    /** The socket is open: starts the keep-alive. */
    public static void reportSavedStatus(MainService service) {
        service.authenticated = true;
        service.reconnectHandler.removeMessages(1);
        service.reconnectHandler.sendEmptyMessageDelayed(1, 60000);
    }

    /** A text from the server; it would go to the activity under hidden keys (see above). */
    public static void handleRaw(MainService service, String text) {
    }

    /** A new location fix (already kept in lastLocation); its report is a hidden text (see above). */
    public static void updateLocation(MainService service, Location location) {
    }

    /** The room users as JSON, for the activity under hidden keys (see above). */
    public void sendRoomUsers(String json, String type) {
    }

    /** Sends a text from the activity to the server. */
    void send(CharSequence text) {
        if (text != null && socket.isConnected()) {
            socket.sendText(text.toString());
        }
    }

    static class ActivityMessageHandler extends Handler {
        final MainService service;

        ActivityMessageHandler(MainService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                service.client = msg.replyTo;
            } else if (msg.what == 1) {
                // The activity puts its text under one (hidden) key; the Bundle holds nothing else.
                Bundle data = msg.getData();
                for (String key : data.keySet()) {
                    service.send(data.getCharSequence(key));
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
