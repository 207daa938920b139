package app.core;

/**
 * Receives the stream transfer hooks: a request made (RelayMessage) and a response read
 * (RelayEvent).
 */
public interface RelayClient {
    void onRelayEvent(RelayEvent event);

    void onRelayMessage(RelayMessage message);
}
