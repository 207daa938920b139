package o;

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

    /** Media folders, each ending in a separator: images sent and received, voice notes sent and received, videos sent and received. */
    public static String ʽ = ˋ + "/images/sent/";
    public static String ʾ = ˋ + "/images/received/";
    public static String ͺ = ˋ + "/voice/sent/";
    public static String ʿ = ˋ + "/voice/received/";
    public static String \u1fbe = ˋ + "/videos/sent/";
    public static String ˈ = ˋ + "/videos/received/";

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
