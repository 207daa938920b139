/*
 * Holds one chat list entry, filled either from a database Cursor row or from a UserProfile, with
 * coordinates, two flags and a fallback display text. Column names and format strings are built at
 * run time by decodeText from the byte table, and formatPrefixed also reads a static field from a
 * reflectively loaded class. The loaded flag tells whether the core fields were filled.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import com.telsavik.telsavik.R;

// ========================================
// START ChatRecords
// ========================================
public class ChatRecord {

    /**
     * Several entries of this table are also passed as decodeText arguments, so editing one entry
     * can change several built names.
     */
    private static final byte[] encodedData = new byte[] { 78, 4, 55, -62, -8, 23, -11, 9, 10, -4, 1, 17, -8, 12, -8, 23, -9, 15, -15, -8,
            23, -6, -6, 10, 16, -7, 11, -8, 23, 2, -2, 6, 0, 9, -16, -8, 23, 0, -8, -2, 11, -2, 6, -3, 20, 9, -16, -8,
            23, -15, 17, 2, -9, 15, 0, 12, -8, 4, 8, 1, 61, 15, 4, -71, 29, -9, 11, -4, 4, 16, -1, 11, -15, 74, -49, -8,
            6, 66, -46, -13, 2, 15, 6, 2, -9, 72, 7, -19, 27, -20, 6, -11, 8, 2, 7, 13, 1, 0, 10, 28, -12, -30, 2, -13,
            15, -2, 5, 4, 53, -38, 6, -11, 15, 0, 16, -2, 6, 67, -71, 19, -15, 6, 18, -9, 13, 9, 43, 28, -74, -8, 23,
            -2, -5, 17, 3, -6, 11, 6, 6, -7, 4, -8, 23, 2, -11, 11, 4, 9, -74, 72, 14, -74, 73, -56, -2, 13, -8, 23,
            -16, 3, 23, -15, 3, 6, -8, 23, -16, 3, 23, -15, 3, 6, 10, -2, 16, -8, 23, -9, 2, 11 };
    /**
     * OR'ed with constants to form start offsets for decodeText.
     */
    private static int decodeSeed = 5;

    public long recordId;
    public String nickname;
    public String message = "";
    public int status;
    public int count;
    public boolean pinned;
    public boolean muted;
    public long timestamp;
    public int type;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Set true once the nine core columns are read; failures reading the coordinates afterwards do
     * not clear it.
     */
    public boolean loaded = false;

    public ChatRecord(Cursor cursor) {

        loaded = false;

        try {
            // Any exception while reading is swallowed by the empty catch: fields read so far keep
            // their values, later ones stay at defaults and loaded stays false.
            this.recordId  = cursor.getLong(cursor.getColumnIndex(decodeText(encodedData[77], 136, encodedData[29])));
            this.nickname = cursor.getString(cursor.getColumnIndex(decodeText(decodeSeed | 0x3a, encodedData[70], encodedData[29])));
            this.message  = cursor.getString(cursor.getColumnIndex(decodeText(-encodedData[3], decodeSeed | 0x9a, encodedData[29])));
            this.status   = cursor.getInt(cursor.getColumnIndex(decodeText(encodedData[60], -encodedData[101], encodedData[29])));
            this.count    = cursor.getInt(cursor.getColumnIndex(decodeText(encodedData[77] - 1, encodedData[5] - 1, encodedData[29])));
            // Stored as integers; only the value 1 counts as true, for both pinned and muted.
            this.pinned   = cursor.getInt(cursor.getColumnIndex(decodeText(encodedData[77] - 1, encodedData[150], encodedData[29]))) == 1;
            this.muted    = cursor.getInt(cursor.getColumnIndex(decodeText(encodedData[60], 124, encodedData[29]))) == 1;
            this.timestamp = cursor.getLong(cursor.getColumnIndex(decodeText(64, encodedData[126] - 1, encodedData[29])));
            this.type = cursor.getInt(cursor.getColumnIndex(decodeText(encodedData[77] - 1, decodeSeed | 0x92, encodedData[29])));

            loaded = true;

            // Coordinates are stored as text and parsed with Double.valueOf; a null or non-numeric
            // value throws and leaves 0.0, with loaded already true.
            setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(decodeText(encodedData[117] + 1, encodedData[7], encodedData[29])))));
            setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(decodeText(encodedData[117] + 1, 170, encodedData[29])))));
        } catch (Exception ex) {
        }
    }

    public ChatRecord(UserProfile userProfile) {
        loaded = false;
        // Profile fields map onto differently named record fields: status feeds message, code
        // feeds status, ageOffset feeds count, male feeds pinned and callEnabled feeds muted.
        this.recordId = userProfile.userApiId;
        this.nickname = userProfile.name;
        this.message = userProfile.status;
        this.status = userProfile.code;
        this.count = userProfile.ageOffset;
        this.pinned = userProfile.male;
        this.muted = userProfile.callEnabled;
        // Profile-built records always get type 2; cursor rows take type from their column.
        this.type = 2;
        setLatitude(userProfile.latitude);
        setLongitude(userProfile.longitude);

        loaded = true;
    }

    public String getDisplayText(Context context) {
        // message must be non-null here; an empty message is replaced by the lbl_hey_there string
        // resource.
        if (message.length() == 0) {
            return context.getString(R.string.lbl_hey_there);
        } else {
            return message;
        }
    }

    public static String formatRecordId(long recId) {
        // The same table entry serves as lengthSeed and valueSeed, and, OR'ed with 0x33, as the
        // start offset.
        byte seed = encodedData[32];
        return String.format(decodeText(seed, seed | 0x33, encodedData[32]), String.valueOf(recId));
    }

    public String formatPrefixed(long recId) {
        try {
            // The built format receives two arguments: the value of a static field from a
            // reflectively loaded class, then the id as a String.
            return String.format(decodeText(encodedData[77] - 1, decodeSeed | 0x8a, encodedData[117]), ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf").get(null), String.valueOf(recId));
        } catch (Throwable ex) {
            // rethrow passes reflection's checked exceptions on with their original type.
            throw rethrow(ex);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // Decodes a string from the embedded byte table
    private static String decodeText(int lengthSeed, int start, int valueSeed) {
        byte[] data = encodedData;
        int current = 104 - valueSeed;
        int position = start + 4;
        int length = 74 - lengthSeed;
        int index = 0;
        byte[] result = new byte[length];
        int last = length - 1;
        if(data == null) {
            current = last + -position + 4;
        }
        while(true) {
            result[index] = (byte) current;
            position++;
            if(index == last) {
                return new String(result, 0).intern();
            }
            index++;
            current = current + -data[position] + 4;
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Always throws; the RuntimeException return type lets callers write throw rethrow(ex) so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
// ========================================
// END ChatRecords
// ========================================
