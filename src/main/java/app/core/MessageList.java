package app.core;

/**
 * GenericResultBase bound to DisconnectRequest under its own name; adds no members.
 */
public class MessageList extends GenericResultBase<DisconnectRequest> {
}
