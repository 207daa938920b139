package fm.icelink;

/**
 * ASN.1 object identifiers, held as arrays of their arcs.
 */
public class ASN1ObjectIdentifier
{
    /**
     * True when both are null, or both have the same arcs in the same order.
     */
    public static boolean areEqual(long[] oid1, long[] oid2)
    {
        return java.util.Arrays.equals(oid1, oid2);
    }
}
