/*
 * Result wrapper type bound to ConferenceConfig, adding no members.
 */
package app.core;

public class MemberSet extends GenericResultBase<ConferenceConfig>
{
}
