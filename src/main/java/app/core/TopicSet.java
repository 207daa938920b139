package app.core;

/**
 * Result holder fixed to UnbindRequest; it adds nothing to the generic base.
 */
public class TopicSet extends GenericResultBase<UnbindRequest>
{
}
