package app.core;

import fm.websync.Client;
import fm.websync.Extensible;

import java.util.Date;

/**
 * Base of the arguments the client hands to callbacks: the client that raised them and when.
 */
public abstract class BaseTransport extends Extensible {
    private Client client;
    private Date timestamp;

    public Client getClient() {
        return client;
    }

    public void setClient(Client value) {
        client = value;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date value) {
        timestamp = value;
    }
}
