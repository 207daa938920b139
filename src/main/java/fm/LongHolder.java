package fm;

/**
 * Holds a long, so a method can hand one back through an argument.
 */
public class LongHolder
{
    private long value;

    public LongHolder(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        this.value = value;
    }
}
