package fm;

/**
 * An action that takes two arguments.
 */
public abstract class DoubleAction<T1, T2> extends BaseDelegate<DoubleAction<T1, T2>>
{
    public abstract void invoke(T1 p1, T2 p2);

    protected DoubleAction<T1, T2> createCombined()
    {
        return new DoubleAction<T1, T2>()
        {
            public void invoke(T1 p1, T2 p2)
            {
                for (DoubleAction<T1, T2> delegate : getDelegates())
                {
                    delegate.invoke(p1, p2);
                }
            }
        };
    }
}
