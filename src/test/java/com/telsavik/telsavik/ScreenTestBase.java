package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.ChatMessageHandler;
import app.core.LocalHttpListener;
import app.core.UserProfile;
import o.ﻳ;

/**
 * What the chat and call tests start from: one friend (PEER) in the store, the main screen up,
 * the chat service replaced by a Messenger that records the texts sent to it, and the host
 * setting pointed at a local listener.
 */
abstract class ScreenTestBase {

    static final long PEER = 42;
    LocalHttpListener backend;
    final BlockingQueue<String> serviceTexts = new LinkedBlockingQueue<>();
    Application app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        resetStatic(ChatMessageHandler.class, "instance");
        // The app's folders (o.ɩ) are fixed once per JVM, as a device's storage is: one storage
        // folder for every test of a class.
        ShadowEnvironment.setExternalStorageDirectory(new File("target/storage").getAbsoluteFile().toPath());
        backend = new LocalHttpListener("{}");
        System.setProperty("telsavik.host", backend.host());
        app = RuntimeEnvironment.getApplication();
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

    // ---- helpers

    ChatActivity openChat() {
        main.viewPager.setCurrentItem(1);
        idle();
        ListView recents = main.recentsFragment.getView().findViewById(R.id.lstFriends);
        View row = recents.getAdapter().getView(0, null, recents);
        recents.performItemClick(row, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    /** The first request at the listener that passes the check, within the given seconds. */
    LocalHttpListener.Request awaitRequest(java.util.function.Predicate<LocalHttpListener.Request> check, int seconds)
            throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            LocalHttpListener.Request request = backend.next(1);
            if (request != null && check.test(request)) {
                return request;
            }
            idle();
        }
        return null;
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void snapshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
