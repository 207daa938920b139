package app.core;

/**
 * Flagged holder fixed to UnbindRequest; it adds nothing to the generic base.
 */
public class TopicRef extends GenericFlaggedBase<UnbindRequest>
{
}
