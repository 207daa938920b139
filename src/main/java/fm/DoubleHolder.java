package fm;

/**
 * Holds a double, so a method can hand one back through an argument.
 */
public class DoubleHolder
{
    private double value;

    public void setValue(double value)
    {
        this.value = value;
    }
}
