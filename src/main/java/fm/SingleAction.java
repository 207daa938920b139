package fm;

/**
 * An action that takes one argument.
 */
public abstract class SingleAction<T> extends BaseDelegate<SingleAction<T>>
{
    public abstract void invoke(T p);

    protected SingleAction<T> createCombined()
    {
        return new SingleAction<T>()
        {
            public void invoke(T p)
            {
                for (SingleAction<T> delegate : getDelegates())
                {
                    delegate.invoke(p);
                }
            }
        };
    }
}
