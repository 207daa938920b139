package app.core;

/**
 * Maps a message URL (its Bayeux channel) to its type.
 */
public abstract class MessageTypeHelper {
    private static final String metaPrefix = "/meta/";
    private static final String servicePrefix = "/service";

    /**
     * Meta URLs other than the known ones, and a null URL, have no type.
     */
    public static MessageType getMessageType(String url) {
        if (url == null) {
            return null;
        }
        if (isMetaUrl(url)) {
            if (url.equals("/meta/handshake")) return MessageType.Handshake;
            if (url.equals("/meta/connect")) return MessageType.Connect;
            if (url.equals("/meta/disconnect")) return MessageType.Disconnect;
            if (url.equals("/meta/subscribe")) return MessageType.Subscribe;
            if (url.equals("/meta/unsubscribe")) return MessageType.Unsubscribe;
            if (url.equals("/meta/bind")) return MessageType.Bind;
            if (url.equals("/meta/unbind")) return MessageType.Unbind;
            if (url.equals("/meta/notify")) return MessageType.Notify;
            return null;
        }
        if (isServiceUrl(url)) {
            return MessageType.Service;
        }
        return MessageType.Publish;
    }

    public static boolean isMetaUrl(String url) {
        return url != null && url.startsWith(metaPrefix);
    }

    public static boolean isServiceUrl(String url) {
        return url != null && url.startsWith(servicePrefix + "/");
    }

    /**
     * "/service/x" is the service call on channel "/x".
     */
    public static String toServiceChannel(String url) {
        return url.substring(servicePrefix.length());
    }
}
