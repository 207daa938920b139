package app.core;

/**
 * Adds nothing to EntityList beyond fixing the element type to ListenerRegistry.
 */
public class ConnectionQueue extends EntityList<ListenerRegistry> {
}
