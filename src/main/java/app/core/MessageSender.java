package app.core;

/**
 * Receives the transfer hooks: a request made (RelayMessage) and a response read (RelayEvent).
 */
public interface MessageSender {
    void send(RelayEvent event);

    void send(RelayMessage message);
}
