package fm;

/**
 * Holds a int, so a method can hand one back through an argument.
 */
public class IntegerHolder
{
    private int value;

    public IntegerHolder(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
