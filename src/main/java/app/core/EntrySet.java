/*
 * Result wrapper type bound to SharedChannelSession, adding no members.
 */
package app.core;

public class EntrySet extends GenericResultBase<SharedChannelSession>
{
}
