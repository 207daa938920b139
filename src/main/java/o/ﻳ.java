package o;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.ChatRecord;
import app.core.DatabaseHelper;
import app.core.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: its friends (tb_friends), blocked users (BLOCKEDUSER) and chat messages,
 * over app.core.DatabaseHelper. The app reaches it by name through app.core.ReflectiveLoader.
 * Chat messages live in one table for all chats; a message is found by its chat and its id.
 */
public class ﻳ {

    private static final String MESSAGES = "tb_chat_messages";
    private static final int PAGE = 10;
    private static ﻳ instance;

    private final Context context;
    private final SQLiteDatabase db;

    private ﻳ(Context context) {
        this.context = context;
        db = new DatabaseHelper(this, context).getWritableDatabase();
        ˋ(0L);
    }

    /** One store per application. */
    public static synchronized ﻳ ˊ(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ﻳ(app);
        }
        return instance;
    }

    // ---- friends and blocked users

    /** Whether the user is one of the friends (or asks to be). */
    public boolean ˊ(String userId) {
        Cursor c = db.rawQuery("SELECT fr_apiid FROM tb_friends WHERE fr_apiid = ?", new String[]{userId});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** The friend's nickname, or null for someone unknown. */
    public String ˋ(String userId) {
        Cursor c = db.rawQuery("SELECT fr_nickname FROM tb_friends WHERE fr_apiid = ?", new String[]{userId});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The friend's row. */
    public Cursor ͺ(long userId) {
        return db.rawQuery("SELECT * FROM tb_friends WHERE fr_apiid = ?", new String[]{String.valueOf(userId)});
    }

    /** Every friend's row. */
    public Cursor ˋ() {
        return db.rawQuery("SELECT * FROM tb_friends", null);
    }

    /** Removes the friend. */
    public void ʻ(long userId) {
        db.delete("tb_friends", "fr_apiid = ?", new String[]{String.valueOf(userId)});
    }

    /** The user's block row; a user with one is blocked. */
    public Cursor ʽ(long userId) {
        return db.rawQuery("SELECT * FROM BLOCKEDUSER WHERE user_id = ?", new String[]{String.valueOf(userId)});
    }

    /** Records the user as blocked, with the given flag. */
    public void ᐝ(long userId, String isBlocked) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("isblocked", isBlocked);
        db.insertWithOnConflict("BLOCKEDUSER", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Fills the list with a record for every friend (status other than 0). */
    public boolean ˊ(List<ChatRecord> records) {
        records.clear();
        Cursor c = db.rawQuery("SELECT * FROM tb_friends WHERE fr_status <> ?", new String[]{"0"});
        try {
            while (c.moveToNext()) {
                records.add(new ChatRecord(c));
            }
        } finally {
            c.close();
        }
        return true;
    }

    /** The friend requests (status 0). */
    public List<ChatRecord> ˊ() {
        List<ChatRecord> records = new ArrayList<ChatRecord>();
        Cursor c = db.rawQuery("SELECT * FROM tb_friends WHERE fr_status = ?", new String[]{"0"});
        try {
            while (c.moveToNext()) {
                records.add(new ChatRecord(c));
            }
        } finally {
            c.close();
        }
        return records;
    }

    /** Stores the user with the given status unless already there; the new row id, or -1. */
    public Long ˊ(UserProfile profile, int status) {
        ContentValues v = new ContentValues();
        v.put("fr_apiid", profile.userApiId);
        v.put("fr_nickname", profile.name);
        v.put("fr_statusmsg", profile.status);
        v.put("fr_countryidx", profile.code);
        v.put("fr_ageidx", profile.ageOffset);
        v.put("fr_ismale", profile.male ? 1 : 0);
        v.put("fr_enablecall", profile.callEnabled ? 1 : 0);
        v.put("fr_lat", String.valueOf(profile.latitude));
        v.put("fr_lng", String.valueOf(profile.longitude));
        v.put("fr_status", status);
        v.put("fr_regtime", System.currentTimeMillis());
        return db.insertWithOnConflict("tb_friends", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // ---- chat messages

    /** Makes the chat-message table if it is not there yet. */
    public void ˋ(long chatId) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MESSAGES + " (message_id text, chat_id integer, sender_id text,"
                + " receiver_id text, content_value text, content_type_id text, isdelivered text, isread text,"
                + " message_date_time text, custom_message_id text, issent text, isfailed text, isedited text,"
                + " isdeleted text)");
    }

    /** Whether messages can be stored, that is whether the chat-message table is there. */
    public boolean ˎ(long chatId) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{MESSAGES});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** Stores a message. */
    public void ˊ(String messageId, String senderId, String receiverId, String content, String contentType,
                  String delivered, String read, long chatId, String dateTime, String customId, String sent,
                  String failed, String edited, String deleted) {
        ContentValues v = new ContentValues();
        v.put("message_id", messageId);
        v.put("chat_id", chatId);
        v.put("sender_id", senderId);
        v.put("receiver_id", receiverId);
        v.put("content_value", content);
        v.put("content_type_id", contentType);
        v.put("isdelivered", delivered);
        v.put("isread", read);
        v.put("message_date_time", dateTime);
        v.put("custom_message_id", customId);
        v.put("issent", sent);
        v.put("isfailed", failed);
        v.put("isedited", edited);
        v.put("isdeleted", deleted);
        db.insert(MESSAGES, null, v);
    }

    /** The message with this id in the chat (no rows when there is none). */
    public Cursor ˊ(long chatId, String messageId) {
        return db.rawQuery("SELECT * FROM " + MESSAGES + " WHERE chat_id = ? AND message_id = ?",
                new String[]{String.valueOf(chatId), messageId});
    }

    /** All messages of the chat, oldest first. */
    public Cursor ˏ(long chatId) {
        return db.rawQuery("SELECT * FROM " + MESSAGES + " WHERE chat_id = ? ORDER BY rowid",
                new String[]{String.valueOf(chatId)});
    }

    /** The chat's messages of the same content type as this message (the photos, for a photo), oldest first. */
    public Cursor ˏ(long chatId, String messageId) {
        return db.rawQuery("SELECT * FROM " + MESSAGES + " WHERE chat_id = ? AND content_type_id = (SELECT content_type_id FROM "
                        + MESSAGES + " WHERE chat_id = ? AND message_id = ?) ORDER BY rowid",
                new String[]{String.valueOf(chatId), String.valueOf(chatId), messageId});
    }

    /** A page of the chat's latest messages, skipping the newest offset ones, oldest first. */
    public Cursor ˋ(long chatId, String offset) {
        return db.rawQuery("SELECT * FROM (SELECT rowid AS row_no, * FROM " + MESSAGES
                        + " WHERE chat_id = ? ORDER BY rowid DESC LIMIT ? OFFSET ?) ORDER BY row_no",
                new String[]{String.valueOf(chatId), String.valueOf(PAGE), offset});
    }

    /** The same page, newest first, for adding older messages above the ones shown. */
    public Cursor ˎ(long chatId, String offset) {
        return db.rawQuery("SELECT * FROM " + MESSAGES + " WHERE chat_id = ? ORDER BY rowid DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(chatId), String.valueOf(PAGE), offset});
    }

    /** Sets the message's delivery state. */
    public void ˊ(long chatId, String messageId, String delivered) {
        update(chatId, messageId, "isdelivered", delivered, null, null);
    }

    /** Sets the state of the message's media transfer. */
    public void ˋ(long chatId, String messageId, String sent) {
        update(chatId, messageId, "issent", sent, null, null);
    }

    /** Sets both states at once, as when an upload fails. */
    public void ˊ(long chatId, String messageId, String delivered, String sent) {
        update(chatId, messageId, "isdelivered", delivered, "issent", sent);
    }

    /** Replaces the message's type, content and edited and deleted flags, as an edit or a delete does. */
    public void ˊ(long chatId, String messageId, String contentType, String content, String edited, String deleted) {
        ContentValues v = new ContentValues();
        v.put("content_value", content);
        v.put("content_type_id", contentType);
        v.put("isedited", edited);
        v.put("isdeleted", deleted);
        db.update(MESSAGES, v, "chat_id = ? AND message_id = ?", new String[]{String.valueOf(chatId), messageId});
    }

    /** Deletes the chat's history (the chat screen's delete menu). */
    public void deleteMessages(long chatId) {
        db.delete(MESSAGES, "chat_id = ?", new String[]{String.valueOf(chatId)});
    }

    /** Removes the user's block row, as an unblock does. */
    public void deleteBlock(long userId) {
        db.delete("BLOCKEDUSER", "user_id = ?", new String[]{String.valueOf(userId)});
    }

    private void update(long chatId, String messageId, String column, String value, String column2, String value2) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        if (column2 != null) {
            v.put(column2, value2);
        }
        db.update(MESSAGES, v, "chat_id = ? AND message_id = ?", new String[]{String.valueOf(chatId), messageId});
    }
}
