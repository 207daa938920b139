/*
 * Fixes GenericFlaggedBase's type parameter to BindRequest; adds no members of its own.
 */
package app.core;

public class ReceivedMessageQueue extends GenericFlaggedBase<BindRequest> {
}
