/*
 * A GenericFlaggedBase typed for DisconnectRequest that adds no members.
 */
package app.core;

public class ResultList extends GenericFlaggedBase<DisconnectRequest> {
}
