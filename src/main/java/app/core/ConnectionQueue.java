package app.core;

/**
 * Adds nothing to EntityList beyond fixing the element type to NetworkController.
 */
public class ConnectionQueue extends EntityList<NetworkController> {
}
