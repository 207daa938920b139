package fm;

/**
 * An action that takes three arguments.
 */
public abstract class Action3<T1, T2, T3>
{
    public abstract void invoke(T1 p1, T2 p2, T3 p3);
}
