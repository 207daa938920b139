package app.core;

/**
 * Arguments of a message request's session callback.
 */
public class ClientMessage {
}
