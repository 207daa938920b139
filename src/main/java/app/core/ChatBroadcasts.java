package app.core;

import android.content.Context;
import android.content.Intent;

/**
 * The app's in-process broadcasts. The receivers (FriendsFragment's two, ChatActivity's,
 * ChatRoomActivity's) read the broadcast's contents under their own hidden extra keys; this class
 * holds none of those strings, so what it sends carries only the action the receiver listens on
 * where the receiver names it in plain text.
 */
public class ChatBroadcasts {

    /** ChatActivity's action (named in plain text there). */
    public static final String ACTION_DISPLAY_MESSAGE = "com.telsavik.telsavik.DISPLAY_MESSAGE";
    /** Heard by the rooms tab. */
    public static final String ACTION_UPDATE_ROOMS = "com.telsavik.telsavik.UPDATE_ROOMS";

    public static void broadcastRefresh(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_ROOMS));
    }

    public static void broadcastSyncRequest(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_ROOMS));
    }

    public static void broadcastUpdateRooms(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_ROOMS));
    }

    public static void broadcastRoomMessages(Context context, String recipient, String sender, String message) {
        context.sendBroadcast(new Intent(ACTION_DISPLAY_MESSAGE));
    }

    public static void broadcastDisplayMessage(Context context, String chatId, String state, String category,
                                               String messageId, String detail, String extra) {
        context.sendBroadcast(new Intent(ACTION_DISPLAY_MESSAGE));
    }
}
