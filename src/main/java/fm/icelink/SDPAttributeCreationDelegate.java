package fm.icelink;

/**
 * Represents a delegate used when creating a new <code>SDPAttribute</code>.
 */
public class SDPAttributeCreationDelegate
{
    /**
     * Creates an instance of an <code>SDPAttribute</code>.
     * @param args The creation arguments.
     * @return The attribute, or null when it could not be created.
     */
    public SDPAttribute invoke(SDPAttributeCreationArgs args)
    {
        // The base delegate creates nothing. Registered delegates override this.
        return null;
    }

    /**
     * Initializes a new <code>SDPAttributeCreationDelegate</code>.
     */
    public SDPAttributeCreationDelegate()
    {
    }
}
