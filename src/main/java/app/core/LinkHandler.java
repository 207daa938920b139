package app.core;

/**
 * The WebSocket that raised an event.
 */
public interface LinkHandler {
}
