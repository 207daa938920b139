package app.core;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Model for a parsed user profile object.
 */
public class UserProfile {
    public boolean male;
    public boolean callEnabled;
    public String status = "";
    public int ageOffset;
    public long userApiId;
    public int code;
    public boolean loaded = false;
    public double latitude;
    public double longitude;
    public String name;

    /**
     * Fields are read in order, and the first missing key or bad value ends parsing. Fields read
     * before that keep their parsed values and later fields keep their defaults.
     */
    public UserProfile(JSONObject json)
    {
        // loaded becomes true only after every field has parsed, so callers can test it before
        // using the other fields.
        loaded = false;

        try {
            // The name is URI-decoded, then Base64-decoded, then read as UTF-8. The JSON key comes
            // from decode.
            byte[] nameBytes = Base64.decode(Uri.decode(json.getString(decode(encodedKey[52], encodedKey[32], encodedKey[88]).intern())), Base64.DEFAULT);
            name = new String(nameBytes, "UTF-8");
            byte[] statusBytes = Base64.decode(Uri.decode(json.getString(decode(keyOffset >>> 1, encodedKey[32] - 1, 78).intern())), Base64.DEFAULT);
            // The status gets one more URI decode after the Base64 step, which the name does not
            // get.
            status = Uri.decode(new String(statusBytes, "UTF-8"));
            userApiId = json.getLong("userapiid");
            code = json.getInt("c");
            ageOffset = json.getInt("a");
            male = json.getInt("g") == 1;
            callEnabled = json.getInt("call") == 1;
            latitude = json.getDouble("lat");
            longitude = json.getDouble("long");

            loaded = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Falls back to the localized default text when the status is empty.
     */
    public String getDisplayStatus(Context context)
    {
        String hey = "";
        if(status.length() != 0) {
            hey = status;
        } else {
            hey = context.getString(R.string.lbl_hey_there);
        }

        return hey;
    }

    /**
     * Produces "country - N years", the country alone, "N years", or an empty string. Age is
     * stored minus 15, so ageOffset 10 shows 25. code indexes countryNames, so any positive code
     * must be within that array; zero or a negative value means no country.
     */
    public String describeAge(MainActivity mainActivity)
    {
        StringBuilder ageDescription = new StringBuilder();

        if(code > 0) {
            ageDescription.append(mainActivity.countryNames[code]);
            if(ageOffset > 0) {
                ageDescription
                        .append(" - ")
                        .append(ageOffset + 15)
                        .append(" ")
                        .append(mainActivity.getString(R.string.lbl_years));
            }
        } else if(ageOffset > 0) {
            ageDescription
                    .append(ageOffset + 15)
                    .append(" ")
                    .append(mainActivity.getString(R.string.lbl_years));
        }

        return ageDescription.toString();
    }

    public String formatUserId(long userId) {
        // The pattern string comes from decode; the id is passed as a String argument.
        return String.format(decode(encodedKey[41], encodedKey[52], encodedKey[72]).intern(), String.valueOf(userId));
    }

    public String formatLocation() throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // Reflection failures are declared and propagate to the caller.
        return String.format(decode(80, encodedKey[32] - 1, encodedKey[52]).intern(),
                ReflectiveLoader.loadClass("o.\u0269").getField("\u02ce").get(null), String.valueOf(userApiId));
    }

    public String formatLocationFor(long targetUserId) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        return String.format(decode(80, encodedKey[32] - 1, encodedKey[52]).intern(),
                ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf").get(null), String.valueOf(targetUserId));
    }

    private static final byte[] encodedKey = new byte[] {
            118, 48, 10, -41, 9, 10, -4, 1, 17, -8, 12, -8, 4, 8, 1, 61, 15, 4, -71, 29, -9, 11,
            -4, 4, 16, -1, 11, -15, 74, -49, -8, 6, 66, -46, -13, 2, 15, 6, 2, -9, 72, 7, -19, 27,
            -20, 6, -11, 8, 2, 7, 13, 1, 0, 10, 28, -12, -30, 2, -13, 15, -2, 5, 4, 53, -38, 6, -11,
            15, 0, 16, -2, 6, 67, -71, 19, -15, 6, 18, -9, 13, 9, 43, 28, -74, -74, 72, 14, -74, 73,
            -56, -2, 13, 3, 23, -15, 3, 6, 10, -2, 16
    };

    private static int keyOffset = 176;

    /**
     * Builds 74 - lengthDelta characters. The first is base + 37, and each next one is the
     * previous value + 4 - the key byte at the current position, read forward from start + 4. For
     * example, 40 followed by key byte 3 gives 41. new String(buffer, 0) uses each byte as the low
     * half of a char with a zero high byte.
     */
    private static String decode(final int start, final int lengthDelta, final int base) {
        int index = 0;
        final int length = 74 - lengthDelta;
        int value = base + 37;
        final byte[] data = encodedKey;
        int position = start + 4;
        final byte[] buffer = new byte[length];
        final int last = length - 1;
        if (data == null) {
            int previous = position;
            position++;
            value = previous + -last + 4;
        }
        for(;;) {
            buffer[index] = (byte) value;
            if (index == last) {
                return new String(buffer, 0);
            }
            index++;
            byte step = data[position];
            position++;
            value = value + -step + 4;
        }
    }
}
