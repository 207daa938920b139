// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which only the AIR runtime
// supplies and no repository serves. It keeps the values in memory, with just the members that
// fm.icelink.AdobeUtil calls.
package com.adobe.fre;

import java.util.HashMap;

/**
 * An ActionScript value: a string, a number, or an object with named properties.
 */
public class FREObject
{
    private final Object value;
    private final HashMap<String, FREObject> properties = new HashMap<String, FREObject>();

    protected FREObject(Object value)
    {
        this.value = value;
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value)
    {
        return new FREObject(Integer.valueOf(value));
    }

    /**
     * Gets the value as a string; throws IllegalStateException when it is not a string.
     */
    public String getAsString()
    {
        if (!(value instanceof String)) {
            throw new IllegalStateException("The object is not a String.");
        }
        return (String) value;
    }

    int getAsInt()
    {
        if (!(value instanceof Integer)) {
            throw new IllegalStateException("The object is not an int.");
        }
        return ((Integer) value).intValue();
    }

    public void setProperty(String propertyName, FREObject propertyValue)
    {
        properties.put(propertyName, propertyValue);
    }
}
