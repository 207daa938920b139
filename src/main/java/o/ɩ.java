package o;

import static com.telsavik.telsavik.ChatActivity.decodeString;
import static com.telsavik.telsavik.ChatActivity.keyBase;
import static com.telsavik.telsavik.ChatActivity.lookupBytes;

import android.os.Environment;

/**
 * The app's storage folders and the states a chat message goes through. The app reads these by
 * name through app.core.ReflectiveLoader; the state values are compared only with each other and
 * stored in the chat-message table, so any distinct values serve.
 */
public class ɩ {

    /** The app's folder on external storage; the two below sit inside it and are made after it. */
    public static String ˋ = new java.io.File(Environment.getExternalStorageDirectory(), ".Mychat").getPath();
    /** Other users' photos. */
    public static String ˏ = ˋ + "/avatars";
    /** Profile photos. */
    public static String ˎ = ˋ + "/profiles";

    /** The own photo, as shown. */
    public static String ʼ = ˋ + "/myphoto.png";
    /** The own photo, cropped for upload. */
    public static String ʻ = ˋ + "/myphoto_upload.png";
    /** Where the camera writes a photo taken for the profile. */
    public static String ᐝ = ˋ + "/capture.jpg";

    /**
     * Media folders, each ending in a separator, named by the chat screen's own calls: images, voice notes
     * and videos received (ChatActivity.resolveLocalPath's folders) and the user's own, sent ones, a level
     * deeper (resolveOutgoingPath's).
     */
    public static String ʽ = ˋ + "/" + decodeString(lookupBytes[42], lookupBytes[42] | 20, lookupBytes[221]) + "/";
    public static String ʾ = ʽ + decodeString(lookupBytes[54], keyBase | 225, keyBase | 69) + "/";
    public static String ͺ = ˋ + "/" + decodeString(lookupBytes[4], keyBase | 80, lookupBytes[221]) + "/";
    public static String ʿ = ͺ + decodeString(lookupBytes[54], keyBase | 225, keyBase | 69) + "/";
    public static String \u1fbe = ˋ + "/" + decodeString(lookupBytes[42], lookupBytes[69], lookupBytes[221]) + "/";
    public static String ˈ = \u1fbe + decodeString(lookupBytes[54], keyBase | 225, keyBase | 69) + "/";

    /** Delivery states of a message: waiting to go out, sent, delivered, failed, received. */
    public static String ﾞ = "pending";
    public static String ᐨ = "sent";
    public static String ﹳ = "delivered";
    public static String ʹ = "failed";
    public static String ٴ = "received";

    /** Transfer states of a message's media: under way (or done), stopped and waiting for a retry. */
    public static String י = "transferring";
    public static String ՙ = "stopped";

    /** The category of the broadcast that shows a message on the open chat screen. */
    public static String ᴵ = "display";
}
