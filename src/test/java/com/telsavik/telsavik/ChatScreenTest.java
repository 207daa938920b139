package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.UserProfile;
import o.ﻳ;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

    static final long PEER = 42;
    LocalBackend backend;
    final BlockingQueue<String> serviceTexts = new LinkedBlockingQueue<>();
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend("{}");
        System.setProperty("telsavik.host", backend.host());
        Application app = RuntimeEnvironment.getApplication();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                for (String key : data.keySet()) {
                    serviceTexts.add(String.valueOf(data.getCharSequence(key)));
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.getBinder());
        UserProfile friend = new UserProfile(new JSONObject());
        friend.userApiId = PEER;
        friend.name = "Ann";
        friend.status = "";
        ﻳ.ˊ(app).ˊ(friend, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.restartService();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("telsavik.host");
        backend.close();
    }

    @Test
    public void explore() throws Exception {
        System.out.println("bound " + main.isServiceBound() + " rooms " + main.allRooms.size());
        while (backend.requests.peek() != null) System.out.println("REQ " + backend.next(1));
        System.out.println("svc " + serviceTexts);
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
