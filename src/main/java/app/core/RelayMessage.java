/*
 * Carries a URL connection, the ConnectionHandler listening to it and any payload object. The
 * class exposes setters only.
 */
package app.core;

import java.net.URLConnection;

public class RelayMessage {

    private URLConnection connection;
    private ConnectionHandler listener;
    private Object payload;

    public void setConnection(URLConnection connection) {
        this.connection = connection;
    }

    public void setListener(ConnectionHandler listener) {
        this.listener = listener;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
