/*
 * GenericFlaggedBase specialized for ChannelRequest, with no members of its own.
 */
package app.core;

public class EventHolder extends GenericFlaggedBase<ChannelRequest> {
}
