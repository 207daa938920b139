/*
 * Flagged wrapper type bound to SharedChannelSession, adding no members.
 */
package app.core;

public class EntryRef extends GenericFlaggedBase<SharedChannelSession>
{
}
