/*
 * Flagged wrapper type bound to ConferenceConfig, adding no members.
 */
package app.core;

public class MemberRef extends GenericFlaggedBase<ConferenceConfig>
{
}
