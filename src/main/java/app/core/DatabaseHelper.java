/*
 * Creates the local SQLite schema the first time the database is opened. It makes a friends table
 * if that table is missing and rebuilds the blocked-user table from scratch. Each statement runs
 * through execSQL, which is found by reflection, with its parameter type named by a string that
 * decodeString builds from the byte table. onUpgrade does nothing, so a higher version number
 * changes no tables.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final byte[] encodedStrings = {1, 20, -50, 62, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};
    private static int seed = 157;

    final Object owner;

    public DatabaseHelper(Object owner, Context context)
    {
        // The database file is "testDB" at schema version 1, with no cursor factory.
        super(context, "testDB", null, 1);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            try {
                Object[] args = new Object[]{"CREATE TABLE IF NOT EXISTS tb_friends (fr_apiid INTEGER PRIMARY KEY ,fr_nickname text,fr_statusmsg text,fr_countryidx integer,fr_ageidx integer,fr_ismale integer,fr_enablecall integer,fr_lat text,fr_lng text,fr_status integer,fr_regtime integer);"};
                Class databaseClass = Class.forName("android.database.sqlite.SQLiteDatabase");
                Class[] parameterTypes = new Class[1];
                // The same key is passed as all three decodeString arguments, so the parameter
                // type used for execSQL depends only on the table's first entry.
                int key = encodedStrings[0] - 1;
                parameterTypes[0] = Class.forName(decodeString(key, key, key).intern());
                databaseClass.getMethod("execSQL", parameterTypes).invoke(database, args);
            } catch (Throwable e) {
                // A reflective call reports a failure inside execSQL wrapped in another exception,
                // so its cause is rethrown to bring back the original SQL error.
                throw e.getCause();
            }

            try {
                // BLOCKEDUSER is dropped and then created again, so after onCreate it always
                // exists and is empty. tb_friends instead uses IF NOT EXISTS and keeps any table
                // already there.
                Object[] args = new Object[]{"DROP TABLE IF EXISTS BLOCKEDUSER"};
                Class databaseClass = Class.forName("android.database.sqlite.SQLiteDatabase");
                Class[] parameterTypes = new Class[1];
                int key = encodedStrings[0] - 1;
                parameterTypes[0] = Class.forName(decodeString(key, key, key).intern());
                databaseClass.getMethod("execSQL", parameterTypes).invoke(database, args);
            } catch (Throwable e) {
                throw e.getCause();
            }

            try {
                Object[] args = new Object[]{"create table BLOCKEDUSER( user_id integer primary key not null,isblocked text)"};
                Class databaseClass = Class.forName("android.database.sqlite.SQLiteDatabase");
                Class[] parameterTypes = new Class[1];
                int key = encodedStrings[0] - 1;
                parameterTypes[0] = Class.forName(decodeString(key, key, key).intern());
                databaseClass.getMethod("execSQL", parameterTypes).invoke(database, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            // onCreate cannot declare checked exceptions, so anything caught is passed on through
            // sneakyThrow without being wrapped.
            throw sneakyThrow(t);
        }
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Rebuilds an obfuscated string from the byte table
    private static String decodeString(int valueKey, int lengthKey, int indexKey) {
        // The output length, the first character value and the starting table index are each a
        // linear function of one key. Every later character is the previous one minus the next
        // table entry plus 2.
        int length = lengthKey * 3 + 16;
        int value = valueKey * 3 + 106;
        int index = 3 - indexKey * 2;
        byte[] table = encodedStrings;
        int pos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + -last + 2;
        }

        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // The two-argument constructor with hibyte 0 turns each byte into one char in the
                // range 0–255, so no charset is involved.
                return new String(out, 0);
            }

            ++index;
            ++pos;
            value = value + -table[index] + 2;
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure this cast is never checked, so any Throwable passes through
        // unchanged. The method always throws and never returns normally.
        throw (T) thrown;
    }
}
