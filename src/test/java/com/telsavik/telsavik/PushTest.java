package com.telsavik.telsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.DeviceInfo;
import app.core.UserProfile;
import o.ﻳ;

/**
 * A call push as GCM delivers it (type 5, the caller, the time it was sent): from a stranger it is
 * dropped, from a friend it turns into the "is calling" notification while the chat service is
 * not running.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<Notification> push(Context app) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "5")
                .putExtra("callerqbid", "77")
                .putExtra("datesent", Uri.encode(DeviceInfo.formatUtcNow()));
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void callPushNotifiesOnlyForFriends() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, push(app).size());

        UserProfile caller = new UserProfile(new JSONObject());
        caller.userApiId = 77;
        caller.name = "Dora";
        ﻳ.ˊ(app).ˊ(caller, 1);
        List<Notification> shown = push(app);
        assertEquals(1, shown.size());
        assertTrue(String.valueOf(shown.get(0).tickerText).endsWith(app.getString(R.string.msg_iscalling)));
    }
}
