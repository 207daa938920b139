// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which only the AIR runtime
// supplies and no repository serves. It keeps the values in memory, with just the members that
// fm.icelink.AdobeUtil calls.
package com.adobe.fre;

/**
 * An ActionScript Array of objects.
 */
public class FREArray extends FREObject
{
    private final FREObject[] elements;

    private FREArray(int length)
    {
        super(null);
        elements = new FREObject[length];
    }

    /**
     * Creates an array of the given length whose elements are all null.
     */
    public static FREArray newArray(int numElements)
    {
        return new FREArray(numElements);
    }

    public long getLength()
    {
        return elements.length;
    }

    public FREObject getObjectAt(long index)
    {
        return elements[(int) index];
    }

    public void setObjectAt(long index, FREObject value)
    {
        elements[(int) index] = value;
    }
}
