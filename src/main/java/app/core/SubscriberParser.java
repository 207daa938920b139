package app.core;

import fm.websync.Extensible;

import java.util.HashMap;

/**
 * Static utility for extracting subscriber client mappings from message extensions.
 */
public abstract class SubscriberParser {

    /**
     * These fields are public and mutable. parseSubscribers uses the literal key, so changing
     * SUBSCRIBERS_EXTENSION does not change what is parsed.
     */
    public static String SUBSCRIBERS_PATH = "/fm/subscribers";
    public static String SUBSCRIBERS_EXTENSION = "fm.subscribers";

    /**
     * Parses subscriber mapping extension from an Extensible.
     * @param extensible The message containing the subscriber extension.
     */
    public static HashMap<String, ClientSession[]> parseSubscribers(Extensible extensible) {
        // A null result from parseMap becomes an Exception, which is rethrown unchecked to
        // callers.
        try {
            HashMap<String, ClientSession[]> subscribers = SubscriberJsonParser.parseMap(extensible.getExtensionValueJson("fm.subscribers"));
            if (subscribers == null)
            {
                throw new Exception("Subscribed clients could not be parsed.");
            }
            return subscribers;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
