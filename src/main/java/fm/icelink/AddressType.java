/*
 * Enumerates address families, each with an assigned integer, and maps such integers back to
 * constants.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AddressType
{
    Unknown(1),
    IPv4(4),
    IPv6(6);

    private final int value;

    public int getAssignedValue()
    {
        return value;
    }

    private static final Map<Integer, AddressType> lookup = new HashMap<Integer, AddressType>();

    /**
     * Fills the lookup once when the enum class initialises, after all constants exist.
     */
    static
    {
        for (AddressType addressType : EnumSet.allOf(AddressType.class))
        {
            lookup.put(addressType.getAssignedValue(), addressType);
        }
    }

    /**
     * Returns null for integers with no constant, such as 5.
     */
    public static AddressType getByAssignedValue(int assignedValue)
    {
        return lookup.get(assignedValue);
    }

    private AddressType(int value)
    {
        this.value = value;
    }
}
