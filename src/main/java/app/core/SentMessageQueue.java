/*
 * Fixes EntityList's element type to BindRequest; adds no members of its own.
 */
package app.core;

public class SentMessageQueue extends EntityList<BindRequest> {
}
