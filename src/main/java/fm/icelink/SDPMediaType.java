package fm.icelink;

/**
 * The media types of an SDP media line.
 */
public abstract class SDPMediaType
{
    public static String getAudio() {
        return "audio";
    }

    public static String getVideo() {
        return "video";
    }

    public static String getText() {
        return "text";
    }

    public static String getMessage() {
        return "message";
    }

    /**
     * Gets the media type of application data, "application".
     */
    public static String getApplication() {
        return "application";
    }
}
