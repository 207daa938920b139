package fm;

/**
 * Holds a value, so a method can hand one back through an argument.
 */
public class Holder<T>
{
    private T value;

    public Holder(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
