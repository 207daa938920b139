package app.core;

import android.content.Context;

/**
 * Removes a user from the app's store (o.ﻳ, reached by name like everywhere else).
 */
public class ChatSQLManager {
    final Object store;

    ChatSQLManager(Object store) {
        this.store = store;
    }

    public static ChatSQLManager instance(Context context) throws Throwable {
        try {
            return new ChatSQLManager(ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, context));
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }

    /** Deletes the record's user row (count: rows asked for, one). */
    public void deleteChatRecord(ChatRecord record, int count) throws Throwable {
        try {
            ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bb", long.class).invoke(store, record.recordId);
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
