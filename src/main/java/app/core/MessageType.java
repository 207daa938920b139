package app.core;

/**
 * The kind of a Bayeux message, from its channel.
 */
public enum MessageType {
    Connect,
    Disconnect,
    Handshake,
    Subscribe,
    Unsubscribe,
    Bind,
    Unbind,
    Notify,
    Service,
    Publish
}
