package app.core;

/**
 * Arguments of the WebSocket's open event.
 */
public class ErrorArgs extends EventArgsBase {
}
