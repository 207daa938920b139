package app.core;

/**
 * List of UnbindRequest entities; it adds nothing to EntityList.
 */
public class TopicQueue extends EntityList<UnbindRequest>
{
}
