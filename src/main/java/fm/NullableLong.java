package fm;

/**
 * A long that may be unset. new NullableLong(null) and new NullableLong() are unset.
 */
public class NullableLong
{
    private boolean hasValue;
    private long value;

    public NullableLong()
    {
    }

    public NullableLong(Long value)
    {
        if (value != null)
        {
            this.hasValue = true;
            this.value = value;
        }
    }

    public boolean hasValue()
    {
        return hasValue;
    }

    /**
     * The value; 0 when unset.
     */
    public long getValue()
    {
        return value;
    }
}
