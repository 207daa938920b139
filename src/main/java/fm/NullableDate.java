package fm;

import java.util.Date;

/**
 * A date that may be unset. new NullableDate(null) is unset.
 */
public class NullableDate
{
    private Date value;

    public NullableDate(Date value)
    {
        this.value = value;
    }

    public boolean hasValue()
    {
        return value != null;
    }

    /**
     * The date; null when unset.
     */
    public Date getValue()
    {
        return value;
    }
}
