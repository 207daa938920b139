package app.core;

/**
 * The one setting that points the app's connections at another machine. When the system property
 * telsavik.host is set (host or host:port, e.g. 127.0.0.1:8080), every URL the app opens is sent
 * there instead: same path and query, plain http or ws in place of https or wss. Unset, each URL
 * is used as the app names it.
 */
public class HostSetting {

    public static final String PROPERTY = "telsavik.host";

    public static String rewrite(String url) {
        String host = System.getProperty(PROPERTY);
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        if (scheme.equals("https")) {
            scheme = "http";
        } else if (scheme.equals("wss")) {
            scheme = "ws";
        }
        int rest = schemeEnd + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        return scheme + "://" + host + url.substring(rest);
    }
}
