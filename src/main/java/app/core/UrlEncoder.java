package app.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a query-string component as UTF-8.
 */
public abstract class UrlEncoder {
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
