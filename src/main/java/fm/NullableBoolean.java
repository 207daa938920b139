package fm;

/**
 * A boolean that may be unset. new NullableBoolean(null) and new NullableBoolean() are unset.
 */
public class NullableBoolean
{
    private boolean hasValue;
    private boolean value;

    public NullableBoolean()
    {
    }

    public NullableBoolean(Boolean value)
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
     * The value; false when unset.
     */
    public boolean getValue()
    {
        return value;
    }
}
