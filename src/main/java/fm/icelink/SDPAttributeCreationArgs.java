package fm.icelink;

/**
 * Contains arguments for an <code>SDPAttributeCreationDelegate</code>.
 */
public class SDPAttributeCreationArgs
{
    private String _name;
    private String _value;

    /**
     * Gets the attribute name, the text between "a=" and the first colon.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Gets the attribute value, the text after the first colon, or null for a flag attribute.
     */
    public String getValue()
    {
        return _value;
    }

    private void setName(String value)
    {
        _name = value;
    }

    private void setValue(String value)
    {
        _value = value;
    }

    /**
     * Initializes a new <code>SDPAttributeCreationArgs</code>.
     * @param name The attribute name.
     * @param value The attribute value, or null.
     */
    public SDPAttributeCreationArgs(String name, String value)
    {
        this.setName(name);
        this.setValue(value);
    }
}
