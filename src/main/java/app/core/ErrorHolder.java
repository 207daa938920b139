/*
 * GenericResultBase specialized for ChannelRequest, with no members of its own.
 */
package app.core;

public class ErrorHolder extends GenericResultBase<ChannelRequest> {
}
