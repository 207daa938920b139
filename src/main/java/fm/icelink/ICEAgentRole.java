package fm.icelink;

/**
 * The ICE role of an agent: the controlling agent nominates the candidate pair, the controlled one
 * follows its choice.
 */
enum ICEAgentRole
{
    Controlling,
    Controlled
}
