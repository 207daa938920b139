/*
 * EntityList bound to ConferenceConfig, adding no members.
 */
package app.core;

public class MemberQueue extends EntityList<ConferenceConfig>
{
}
