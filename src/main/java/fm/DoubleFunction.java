package fm;

/**
 * A function that takes two arguments.
 */
public abstract class DoubleFunction<T1, T2, R>
{
    public abstract R invoke(T1 p1, T2 p2);
}
