package app.core;

/**
 * GenericResultBase bound to CallbackHolder2 under its own name; adds no members.
 */
public class MessageList extends GenericResultBase<CallbackHolder2> {
}
