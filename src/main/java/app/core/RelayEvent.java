/*
 * Mutable holder that is filled with a ConnectionHandler, a URLConnection and an attachment
 * object. It has only setters, and each one replaces the previous value.
 */
package app.core;

import java.net.URLConnection;

public class RelayEvent 
{

    private ConnectionHandler handler;

    public void setHandler(ConnectionHandler handler)
    {
        this.handler = handler;
    }

    private URLConnection connection;

    public void setConnection(URLConnection connection)
    {
        this.connection = connection;
    }

    private Object attachment;

    public void setAttachment(Object attachment)
    {
        this.attachment = attachment;
    }

}
