package fm;

/**
 * An int that may be unset. new NullableInteger(null) and new NullableInteger() are unset.
 */
public class NullableInteger
{
    private boolean hasValue;
    private int value;

    public NullableInteger()
    {
    }

    public NullableInteger(Integer value)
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
    public int getValue()
    {
        return value;
    }
}
