package fm;

/**
 * A function that takes one argument.
 */
public abstract class SingleFunction<T, R>
{
    public abstract R invoke(T p);
}
