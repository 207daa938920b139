package fm;

/**
 * A function that takes no argument.
 */
public abstract class EmptyFunction<R>
{
    public abstract R invoke();
}
