package fm;

/**
 * Holds a boolean, so a method can hand one back through an argument.
 */
public class BooleanHolder
{
    private boolean value;

    public BooleanHolder(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }
}
