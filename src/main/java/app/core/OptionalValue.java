package app.core;

/**
 * A client identity that may be unset.
 */
public class OptionalValue
{
    private ParsedToken stored;

    public OptionalValue()
    {
    }

    /**
     * A null value leaves it unset.
     */
    public OptionalValue(ParsedToken value)
    {
        this.stored = value;
    }

    public boolean isSet()
    {
        return stored != null;
    }

    public ParsedToken getStored()
    {
        return stored;
    }
}
