// Stand-in for Google Play services' GoogleCloudMessaging (GCM), which is not served on Maven
// Central. No push service is reached: register hands out a registration id made on the device and
// kept in its preferences, and getMessageType reads the type a push intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The device's registration id for these senders; the same on every call. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String key = "registration_id:" + String.join(",", senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    /** The push's type: the "message_type" extra, a plain message when there is none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
