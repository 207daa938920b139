package app.core;

/**
 * Channel rules shared by the message classes.
 */
public abstract class ChannelUtils {
    /**
     * Meta and service channels are the server's; a client cannot use them as channels.
     */
    public static boolean isReserved(String channel) {
        return MessageTypeHelper.isMetaUrl(channel) || MessageTypeHelper.isServiceUrl(channel);
    }
}
