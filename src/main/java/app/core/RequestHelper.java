/*
 * Builds request URLs from caller values, generated ids, timestamps and text templates rebuilt at
 * runtime from a byte table, and reads per-user values through a class looked up by name. Every
 * URL ends in buildEncodedUrl, which URL-encodes and Base64-encodes a path and fills a three-slot
 * template with an id, an access token and that encoded path. The other builders first format an
 * inner path and pass it to buildEncodedUrl, so any inner value they encode themselves is encoded
 * twice. It also derives a device UUID from a telephony or settings id.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.telsavik.telsavik.MainActivity;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import o.\ufef3;

public class RequestHelper {

    /**
     * Difference table walked by decodeString. Single entries are also read directly, sometimes
     * shifted, or-ed or negated, to form decodeString's arguments, so changing one entry can
     * change several templates at once.
     */
    private static final byte[] encodedData={65,-52,-55,36,-58,16,-18,9,-13,15,-5,-13,1,2,77,-82,9,-13,58,-58,2,77,-82,58,-50,-13,90,-90,81,-16,18,-5,-83,23,-25,2,77,-82,90,-33,11,-20,14,-6,-7,7,2,-14,11,-9,-58,74,11,-25,1,-1,-5,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,65,0,6,9,-24,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,65,7,0,-15,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,64,4,-8,18,-8,-9,13,-1,-19,5,-3,-7,-1,-59,77,-21,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,66,-2,8,-15,-1,-59,77,-21,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,74,11,-24,18,-3,5,-27,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,74,11,-8,-14,4,-12,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,2,77,-21,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,74,11,-7,0,-6,0,-18,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-58,64,4,-8,18,-8,-9,13,-1,-19,5,-3,-7,-1,-59,77,-21,-1,-59,77,-82,9,-11,2,77,-82,58,-3,-1,-4,47,-48,0,45,-47,1,-7,50,-49,-2,4,41};
    /**
     * Mixed into the start argument of two decodeString calls.
     */
    private static int seed = 130;

    public static String buildEncodedUrl(String applicationId, String accessToken, String path) {
        String encoded = null;
        try {
            // A null path makes encoding throw, and the catch sets null, which String.format
            // prints as the text null.
            encoded = encodeBase64(Uri.encode(path));
        }catch(Exception ex){
            encoded = null;
        }

        // The template receives the id, the token and the encoded path, in that order.
        return String.format(RequestHelper.decodeString(encodedData[40],encodedData[3],270), applicationId, accessToken, encoded);
    }

    public static String buildNestedUrl(String inner1, String inner2, String inner3, String path, String accessToken) {
        
        String encoded = null;
        try {
            encoded = encodeBase64(Uri.encode(path));
        }catch(Exception ex){
            encoded = null;
        }

        // The inner template receives inner1, inner2, inner3 and the encoded path. The formatted
        // string is then encoded again by buildEncodedUrl, with inner2 as the outer id.
        return RequestHelper.buildEncodedUrl(inner2, accessToken, String.format(RequestHelper.decodeString(encodedData[40], encodedData[30], encodedData[142] + 1), inner1, inner2, inner3, encoded));
    }

    public static String buildEncodedUrlWithArg(String inner1, String inner2, String inner3, String accessToken) {
        String encoded = null;
        try {
            encoded = encodeBase64(Uri.encode(inner3));
        }catch(Exception ex){
            encoded = null;
        }
        // Only inner3 is encoded here. inner1 fills both the outer id and the first inner slot.
        return RequestHelper.buildEncodedUrl(inner1, accessToken, String.format(RequestHelper.decodeString(encodedData[40], -encodedData[171], -encodedData[171]), inner1, inner2, encoded));
    }

    public static String buildTaggedUrl(String inner1, String inner2, String tag, String accessToken) {
        String encoded = null;
        try {
            encoded = encodeBase64(Uri.encode(tag));
        }catch(Exception ex){
            encoded = null;
        }

        // The token embedded in the path is MainActivity's current one, while the accessToken
        // parameter fills the outer slot. If encoding throws, the empty catch leaves the raw token
        // in place.
        String token = MainActivity.getInstance().accessToken;
        try {
            token = encodeBase64(Uri.encode(token));
        }catch(Exception ex){
        }
        return RequestHelper.buildEncodedUrl(inner1, accessToken, String.format(RequestHelper.decodeString(encodedData[40], encodedData[40] | 20, 164), inner1, inner2, token, encoded));
    }

    public static String buildDeviceUrl(String inner1, String accessToken) {
        
        String uuid = AppUtils.shortUuid();
        String dattimeNow = DeviceInfo.formatNow();
        // A fresh short id and the current time fill the first two inner slots, and the id is
        // reused as the outer id, so two calls give different URLs even for the same inner1.
        return RequestHelper.buildEncodedUrl(uuid, accessToken, String.format(RequestHelper.decodeString(encodedData[40], encodedData[40] << 1, 110), uuid, dattimeNow, inner1));
    }

    public static String buildDeviceUrlWithBody(String inner1, String accessToken, String body) {
        String uuid = AppUtils.shortUuid();
        String dattimeNow = DeviceInfo.formatNow();
        // Same shape as buildDeviceUrl, but with a different template.
        return RequestHelper.buildEncodedUrl(uuid, accessToken, String.format(RequestHelper.decodeString(encodedData[40], -encodedData[60], 224), uuid, dattimeNow, inner1));
    }

    public static String buildUrlWithFields(String inner2, String inner3, String token, String accessToken) {
        String encoded = null;
        try {
            encoded = encodeBase64(Uri.encode(token));
        }catch(Exception ex){
            encoded = null;
        }
        // The third inner slot is a constant string rebuilt by decodeString, not a caller value.
        return RequestHelper.buildEncodedUrl(inner2, accessToken, String.format(RequestHelper.decodeString(encodedData[40], encodedData[33], seed + 3),inner2,inner3,RequestHelper.decodeString(54, encodedData[73], encodedData[73] | 110),encoded));
    }

    public static String buildDeviceActionUrl(String accessToken, String inner1, String inner2) {
                
        String uuid = AppUtils.shortUuid();
        String dattimeNow = DeviceInfo.formatNow();
        // Uses buildNestedUrl's inner template, with the generated id and time in its two middle
        // slots.
        return RequestHelper.buildEncodedUrl(uuid, accessToken, String.format(RequestHelper.decodeString(encodedData[40], encodedData[30], encodedData[142] + 1), inner1, uuid, dattimeNow, inner2));
    }

    public static String buildUserUrl(String accessToken, String inner1) {
        
        String uuid = AppUtils.shortUuid();
        String dattimeNow = DeviceInfo.formatNow();
        return RequestHelper.buildEncodedUrl(uuid, accessToken, String.format(RequestHelper.decodeString(encodedData[40], encodedData[40] << 1, -encodedData[285]), uuid, dattimeNow, inner1));
    }

    public static String buildDeviceUrlForUser(String accessToken, String inner1) {
        
        String uuid = AppUtils.shortUuid();
        String dattimeNow = DeviceInfo.formatNow();
        return RequestHelper.buildEncodedUrl(uuid, accessToken, String.format(RequestHelper.decodeString(encodedData[40], -encodedData[60], 88), uuid, dattimeNow, inner1));
    }

    public static String buildMessageUrl(String accessToken, String inner1, String inner2) {
        // No inner value is encoded before formatting; only buildEncodedUrl's pass encodes the
        // whole path. The third slot is a decoded constant.
        return RequestHelper.buildEncodedUrl(inner1, accessToken, String.format(RequestHelper.decodeString(encodedData[40], -encodedData[119], -encodedData[119] | 164), inner1, inner2, RequestHelper.decodeString(54, encodedData[73], encodedData[73] | 110)));
    }

    public static String buildTagUrl(String accessToken, String inner1) {
        
        String dattimeNow = DeviceInfo.formatNow();
        // The last inner slot is filled with an empty string.
        return RequestHelper.buildEncodedUrl(inner1, accessToken, String.format(RequestHelper.decodeString(encodedData[40], -encodedData[41], seed | 73), inner1, dattimeNow, ""));
    }

    public static String encodeBase64(String input) {
        byte[] raw = null;

        try {
            // Java guarantees UTF-8 support, so the catch does not run. A null input throws
            // NullPointerException, which each builder's catch turns into null.
            raw = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            
        }
        // NO_WRAP omits line breaks from the output.
        return Base64.encodeToString(raw, Base64.NO_WRAP);
    }

    public static String decodeBase64(String input) {
        String raw = null;

        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this
            // method does not catch.
            raw = new String(Base64.decode(input, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            
        }

        return raw;
    }

    public static String getDeviceUuid(Context context) {
        
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, androidId;
        tManager.getLine1Number();

        // The telephony device id is preferred. The settings id is used only when the telephony id
        // is null and the settings id differs from a constant rebuilt by decodeString.
        tmDevice = tManager.getDeviceId();
        
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = null;
        if (tmDevice != null)
            deviceId = tmDevice;
        else if (tmDevice == null && !androidId.equals(RequestHelper.decodeString(encodedData[280], encodedData[9], encodedData[73])))
            deviceId = androidId;

        UUID deviceUuid = null;
        if (deviceId != null) {
            try {
                // nameUUIDFromBytes gives a name-based UUID, so the same device id always maps to
                // the same UUID. With no usable id, the method returns null.
                deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
            } catch (Exception ex) {
                
            }
        }

        return deviceUuid != null ? deviceUuid.toString() : null;
    }
    public static String getCursorValue(String userId, Context ctx) throws Throwable {
        Object reader;
        // The reader class and its methods are looked up by name at runtime
        try {
            Object[] readerArgs = new Object[]{ctx};
            // The reader comes from a static method that takes the Context. On failure the cause
            // is rethrown: an Exception cause yields Unknown, while an Error cause propagates to
            // the caller.
            reader = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, readerArgs);
        } catch (Throwable ex) {
            try {
                throw ex.getCause();
            } catch (Exception cause) {
                return "Unknown";
            }
        }

        try {
            // Integer.parseInt makes non-numeric text or ids beyond int range throw and end in
            // Unknown, even though the query takes a long.
            long uid=Integer.parseInt(userId);
            Cursor usersCursor;
            try {
                Object[] queryArgs = new Object[]{uid};
                usersCursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u037a", Long.TYPE).invoke(reader, queryArgs);
            } catch (Throwable ex) {
                throw ex.getCause();
            }
            // Only the first row is read. An empty result closes the cursor and falls through to
            // Unknown.
            if (usersCursor.getCount() != 0) {
                usersCursor.moveToFirst();
                String returnValue = usersCursor.getString(usersCursor.getColumnIndex(RequestHelper.decodeString(encodedData[73], encodedData[73] | 10, encodedData[73] | 10 | 0xe0)));
                usersCursor.close();
                return returnValue;
            }
            usersCursor.close();
        }catch(Exception ex){
        }

        return "Unknown";
    }
    
    public static boolean isBlocked(String userId, Context ctx) throws Throwable {
        Object reader;
        try {
            Object[] readerArgs = new Object[]{ctx};
            // Same lookup as getCursorValue, but every caught failure gives false instead of
            // Unknown.
            reader = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, readerArgs);
        } catch (Throwable ex) {
            try {
                throw ex.getCause();
            } catch (Exception cause) {
                return false;
            }
        }

    	try {
            long uid=Integer.parseInt(userId);
            Cursor usersCursor;
            try {
                Object[] queryArgs = new Object[]{uid};
                usersCursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bd", Long.TYPE).invoke(reader, queryArgs);
            } catch (Throwable ex) {
                throw ex.getCause();
            }

            if (usersCursor.getCount() != 0) {
                usersCursor.moveToFirst();

                String returnValue = usersCursor.getString(usersCursor.getColumnIndex("isblocked"));
                usersCursor.close();

                // Only an exact match between the column text and the decoded constant counts as
                // blocked. A null column value throws, and the catch turns that into false.
                if (returnValue.equals(RequestHelper.decodeString(53, encodedData[73], encodedData[73]|110))) {
                    return true;
                }
                return false;
            }
            usersCursor.close();
            return false;
        }catch(Exception ex){
        }

        return false;
    }

    // Rebuilds an interned string from the delta-encoded table
    private static String decodeString(int offset,int size,int start){
	    // k holds the next character code and starts at 102 minus offset. j is the table index and
	    // starts at 273 minus start. The result has size plus one bytes.
	    int k = 102-offset;int j = 273-start;int l = size+1;int i=-1;int m = l-1;byte[] data = new byte[l];byte[] enc=encodedData;
	    
	    if(enc==null){k=k+j+1;}
	    
	    for(;;){
	    // Each byte becomes a char with a zero high byte, so negative bytes map to 128 to 255. The
	    // result is interned, so equal templates share one instance.
	    data[++i]=(byte)k;if(i==m){return new String(data,0).intern();}
	    
	    
	    // Each later character is the previous one plus the next table entry plus one, so the
	    // table stores differences between neighbouring characters.
	    k=k+enc[++j]+1;
	    }
    }
}
