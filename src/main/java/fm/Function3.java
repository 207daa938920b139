package fm;

/**
 * A function that takes three arguments.
 */
public abstract class Function3<T1, T2, T3, R>
{
    public abstract R invoke(T1 p1, T2 p2, T3 p3);
}
