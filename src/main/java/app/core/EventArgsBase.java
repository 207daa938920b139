package app.core;

/**
 * Base of the WebSocket's event arguments.
 */
public abstract class EventArgsBase extends StateBase {
}
