package fm;

import java.util.HashMap;

/**
 * A map of string keys to integers, such as byte counts by peer ID.
 */
public class IntegerMap extends HashMap<String, Integer>
{
    public IntegerMap() {
    }
}
