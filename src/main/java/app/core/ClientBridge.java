package app.core;

/**
 * Receives a message request's session callback.
 */
public interface ClientBridge {
    void send(ClientMessage message);
}
