package fm;

/**
 * An action that takes no argument.
 */
public abstract class EmptyAction
{
    public abstract void invoke();
}
