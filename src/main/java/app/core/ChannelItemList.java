/*
 * Typed EntityList of SharedChannelSession items that adds no members of its own.
 */
package app.core;

public class ChannelItemList extends EntityList<SharedChannelSession>
{
}
