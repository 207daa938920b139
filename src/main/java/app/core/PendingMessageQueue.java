/*
 * Fixes GenericResultBase's type parameter to BindRequest; adds no members of its own.
 */
package app.core;

public class PendingMessageQueue extends GenericResultBase<BindRequest> {
}
